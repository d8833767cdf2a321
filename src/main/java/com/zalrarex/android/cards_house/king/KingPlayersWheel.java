/*
 * Holds the four seats in turn order: three computer players first, then the gamer "Neo" last.
 * nextPlayer walks this order and wraps around. getOpponents and getGamer filter by isComputer on
 * each call, so the opponents list keeps seat order, and its indices are the columns the
 * coordinate box uses. attacking stays null until setAttacking is called.
 */
package com.zalrarex.android.cards_house.king;

import android.content.Context;

import com.zalrarex.android.cards_house.R;
import com.zalrarex.android.cards_house.ai.Comphead;
import com.zalrarex.android.cards_house.db.DbLink;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class KingPlayersWheel {

	public Context context;
	List<KingPlayer> players;
	public KingPlayer attacking;
	public King king;

	public KingPlayersWheel(Context context,King king){
		// Needs at least three unlocked brains. Each pick is removed from the list, so no two
		// computer players share a brain, and Random.nextInt throws once the list is empty.
		DbLink dbLink=new DbLink(context);
		List<String> brains= dbLink.getUnlockedBrains();
		this.context=context;
		players=new ArrayList<KingPlayer>();
		for (int i=0;i<3;i++){
			String currbrain=brains.get(new Random().nextInt(brains.size()));
			brains.remove(currbrain);
			Comphead.CompheadBrainEnum cb= Comphead.translateBrainFromString(currbrain);

			KingComp player = new KingComp(translateToName(cb),king,cb);	// компьютерные игроки
			players.add(player);
		}
		players.add(new KingGamer("Neo",king));	// геймер
	}

	public void setAttacking(KingPlayer attacking) {
		this.attacking = attacking;
	}

	/**
	 * Wraps from the last seat to the first, so the gamer is followed by the first computer. A
	 * player not in the list gives index -1, which also returns seat 0.
	 */
	public KingPlayer nextPlayer(KingPlayer a){	//следующий игрок после переданного в массиве
		KingPlayer res;
		int i=players.indexOf(a);
		if (i==players.size()-1){
			res=players.get(0);
		} else{
			res=players.get(i+1);
		}
		return res;
	}

	public List<KingPlayer> getPlayers() {
		return players;
	}

	public List<KingPlayer> getOpponents(){
		List<KingPlayer> res = new ArrayList<KingPlayer>();
		for (KingPlayer player:players){
			if (player.isComputer()){
				res.add(player);
			}
		}
		return res;
	}

	public KingPlayer getAttackPlayer() {
		return attacking;
	}

	/**
	 * Returns null only if no human player is present, and the constructor always adds one.
	 */
	public KingPlayer getGamer(){
		KingPlayer res=null;
		for (KingPlayer player:players){
			if (!player.isComputer()){
				res=player;
				break;
			}
		}
		return res;
	}

	public Context getContext() {
		return context;
	}


	/**
	 * Maps each known brain to its localized string resource. Any brain not listed keeps the fixed
	 * default string.
	 */
	public String translateToName(Comphead.CompheadBrainEnum cb){	//выдать имя по типу мозгов
		String res="Какой-то компьютер";
		if (cb==Comphead.CompheadBrainEnum.CHEATER){
			res=getContext().getResources().getString(R.string.cheater);
		}
		else if (cb==Comphead.CompheadBrainEnum.GRANNY){
			res=getContext().getResources().getString(R.string.granny);
		}
		else if (cb==Comphead.CompheadBrainEnum.HOMELESS){
			res=getContext().getResources().getString(R.string.homeless);
		}
		else if (cb==Comphead.CompheadBrainEnum.HOOLIGAN){
			res=getContext().getResources().getString(R.string.hooligan);
		}
		else if (cb==Comphead.CompheadBrainEnum.MANAGER){
			res=getContext().getResources().getString(R.string.manager);
		}
		else if (cb==Comphead.CompheadBrainEnum.MILKMAID){
			res=getContext().getResources().getString(R.string.milkmaid);
		}
		else if (cb==Comphead.CompheadBrainEnum.NOBLEWOMAN){
			res=getContext().getResources().getString(R.string.noblewoman);
		}
		else if (cb==Comphead.CompheadBrainEnum.REDNECK){
			res=getContext().getResources().getString(R.string.redneck);
		}
		else if (cb==Comphead.CompheadBrainEnum.SARGE){
			res=getContext().getResources().getString(R.string.sarge);
		}
		else if (cb==Comphead.CompheadBrainEnum.STUDENT){
			res=getContext().getResources().getString(R.string.student);
		}
		return res;
	}
}
