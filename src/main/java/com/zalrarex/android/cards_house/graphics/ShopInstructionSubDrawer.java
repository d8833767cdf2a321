/*
 * Shows a long-text dialog for the shop. ok() only clears shopDrawer's drawInstruction flag,
 * setTextStrings passes new lines to the inherited scrollingText for rewrapping, and kill_me drops
 * the context reference.
 */
package com.zalrarex.android.cards_house.graphics;

import android.content.Context;

import com.zalrarex.android.cards_house.media.SoundPleer;
import com.zalrarex.android.cards_house.shop.ShopDrawer;

import java.util.List;

public class ShopInstructionSubDrawer extends DialogLongTextSubDrawer
{
	public ShopDrawer shopDrawer;
	
	public ShopInstructionSubDrawer(Context context,int width,int height,List<String> textStrings,SoundPleer pleer,ShopDrawer shopDrawer) 
	{
		super(context,width,height,textStrings,pleer);
		this.shopDrawer=shopDrawer;
		
	}

	public void setTextStrings(List<String> textStrings) 
	{
		this.scrollingText.setTextStrings(textStrings);
	}
	
	@Override
	public void ok()
	{
		shopDrawer.drawInstruction=false;		
	}

	public void kill_me()
	{
		this.context=null;
	}

}
