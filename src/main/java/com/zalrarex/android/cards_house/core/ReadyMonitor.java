package com.zalrarex.android.cards_house.core;

import com.zalrarex.android.cards_house.players.Player;

import java.util.HashMap;
import java.util.List;

/**
 * Tracks who is ready in the current round. imready can add a player that was not in the
 * constructor list.
 */
public class ReadyMonitor {
    private HashMap <Player, Boolean> playersStatuses = new HashMap<>();

    public ReadyMonitor (List<Player> players){
        for (Player player : players){
            playersStatuses.put(player, false);
        }
    }

    public void reset(){
        for(Player player : playersStatuses.keySet()){
            playersStatuses.put(player, false);
        }
    }

    public void imready(Player player){
        playersStatuses.put(player, true);
    }

    public boolean isEverybodyReady(){
        //некоторые гейм режимы имеют опцию пропуска раунда один раз. Чтобы не ждать таких игроков, я провожу данную проверку
        boolean everybodyready = true;
        // An empty player map counts as everybody ready.
        for (Player player : playersStatuses.keySet()){
            if(playersStatuses.get(player) == false && player.isRelaxing() == false){
                everybodyready = false;
                break;
            }
        }
        return everybodyready;
    }

    public boolean isEverybodyExceptDefencerReady(){
        //некоторые гейм режимы имеют опцию пропуска раунда один раз. Чтобы не ждать таких игроков, я провожу данную проверку
        boolean everybodyready = true;
        for (Player player : playersStatuses.keySet()){
            // The defending player is ignored too, so readiness can be reached before the defence
            // has acted.
            if(playersStatuses.get(player) == false && player.isRelaxing() == false && player.isDefending() == false){
                everybodyready = false;
                break;
            }
        }
        return everybodyready;
    }

    public boolean isPlayerReady(Player player){
        // Unboxes the stored value, so a player that was never registered gives null and throws
        // NullPointerException.
        return playersStatuses.get(player);
    }
}
