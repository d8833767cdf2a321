/*
 * Runs one Durak-style card game session on top of the Game base class. The constructor reads
 * limits and unlocked opponents from DbLink, builds the computer players, wheel, table, drawer and
 * animator, and then deals cards one at a time. Most steps are chained through Action subclasses
 * that fire after a delay and call back into this object. Play runs from dealing to choosing the
 * first attacker to startFromMe, then through attack, beat or retreat to nextTurn, refilling hands
 * in getCardsFromDeck and ending in endNextTurn, until playerWins or drawGame reaches GAME_OVER
 * and the results table. The state shared across all of this is gamePhase, the rule map filled by
 * prepareRules, and the actions list that stopAllActions cancels and replaces.
 */
package com.zalrarex.android.cards_house.durak;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;

import com.zalrarex.android.cards_house.DurakGameActivity;
import com.zalrarex.android.cards_house.R;
import com.zalrarex.android.cards_house.ad.AdProvider.TargetEnum;
import com.zalrarex.android.cards_house.ai.Comphead;
import com.zalrarex.android.cards_house.ai.Comphead.SayActionEnum;
import com.zalrarex.android.cards_house.cards.Bulk;
import com.zalrarex.android.cards_house.cards.Card;
import com.zalrarex.android.cards_house.cards.Hand;
import com.zalrarex.android.cards_house.cards.Suit;
import com.zalrarex.android.cards_house.cards.Zwei;
import com.zalrarex.android.cards_house.controllers.InputController;
import com.zalrarex.android.cards_house.core.Action;
import com.zalrarex.android.cards_house.core.DurakStatistics;
import com.zalrarex.android.cards_house.core.Game;
import com.zalrarex.android.cards_house.core.ReadyMonitor;
import com.zalrarex.android.cards_house.core.TimeConsts;
import com.zalrarex.android.cards_house.db.DbLink;
import com.zalrarex.android.cards_house.graphics.AnimatedCard;
import com.zalrarex.android.cards_house.graphics.Animator;
import com.zalrarex.android.cards_house.graphics.CardCoordinate;
import com.zalrarex.android.cards_house.graphics.DirtyCoord;
import com.zalrarex.android.cards_house.graphics.Drawer;
import com.zalrarex.android.cards_house.graphics.LoadingSubDrawer;
import com.zalrarex.android.cards_house.main.Main.GameEnum;
import com.zalrarex.android.cards_house.media.SoundPleer;
import com.zalrarex.android.cards_house.media.SoundPleer.SoundEnum;
import com.zalrarex.android.cards_house.money.MoneyCollector;
import com.zalrarex.android.cards_house.players.Dumb;
import com.zalrarex.android.cards_house.players.Gamer;
import com.zalrarex.android.cards_house.players.Player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Keeps nearly all game state in public fields, so other classes can read and change it directly.
 * The methods below are the entry points that players, the drawer and the delayed Actions call as
 * a game moves between phases.
 */
public class DurakGame extends Game {

    /**
     * Holds the same list object passed to prepareRules, so it is null when the game was built
     * without rules.
     */
    public List<String> rulesList;
    
    public Context context;
    public SoundPleer soundPleer;
    public Table table;
    public Judge judge;
    public PlayersWheel playersWheel;
    private ReadyMonitor readyMonitor;
    public Drawer drawer;
    public Animator animator;
    public DbLink dbLink;
    public Scene scene;

    public DurakStatistics statistics;
    public DurakStatistics globalStatistics;
    
    /**
     * Set while the chipping animation sends table cards back into the deck, and cleared by
     * FinishChippingAsyncTask once those cards have been merged in.
     */
    public boolean cardsGoesToDeck = false;
    public boolean gamerWins = false;
    public boolean gamerEnds = false;
    public boolean startTurnAnimation = false;

    public long startTurnAnimationTime;
    
    public StopStartTurnAnimationAction stopStartTurnAnimationAction;
    public DurakGamePhaseEnum gamePhase;

    public MoneyCollector moneyCollector;

    public LetsPlayAgainAction letsPlayAgainAction;
    public JudgeSayTakeCardsAction judgeSayTakeCardsAction;
    public StopTalkingJudgeAction stopTalkingJudgeAction;
    
    public boolean gameDrawed = false;
    /**
     * Flipped by nextTurn on each defended turn under chipping. Starting from true, the first flip
     * gives false and a normal clear, and the second gives true and sends the cards to the deck,
     * so chipping happens on every second defended turn.
     */
    public boolean evenRelease = true;
    /**
     * Set by beat under doublen when the defence card equals the attack card, and reset at the
     * start of each nextTurn. While set, it suppresses teeter notifications in finishAnimation and
     * the teeter branch of endTurnRequest.
     */
    public boolean stopTeeter = false;
    /**
     * Set by transfer under transfer_ruff_stop and cleared by nextTurn, so the block lasts for the
     * rest of the current turn only.
     */
    public boolean stopTransfer = false;
    public boolean alreadyPoker = false;
    public boolean americanAlreadyNotified = false;
    /**
     * Starts at 1 under arithmetic, 5 under pairs and 6 otherwise. Under arithmetic, nextTurn
     * raises it by one on every turn, including turns where the defender took the cards.
     */
    public int maxCardsInHand;
    /**
     * The card being announced while the first attacker is searched for. startFromMe resets it to
     * null once a starting player is fixed.
     */
    public Card cardShowedByJudge = null;
    public boolean compStopFirstAttackQuestioning = false;
    public Card firstAttackingCard;
    public boolean thisIsTranfer = false;
    public boolean dontRollWheel = false;
    public boolean gameEnds = false;

	/**
	 * Milliseconds timestamp read by lastTurnInterval and refreshed by updateLastTurn.
	 */
	public long lastTurn = System.currentTimeMillis();
    public DurakGameDirectionEnum direction;

    /**
     * Copies of pending NextTurnAsyncTask actions saved before a mid-turn refill cancels
     * everything. continueGame replays them once the refill is done.
     */
    public List<Action> actionsCopy;

	/**
	 * True when the defender took the cards. nextTurn stores it, endNextTurn passes it to the
	 * wheel and then clears it.
	 */
	public boolean repel;

    public boolean retreatStarted = false;

	public ResetLoader resetLoader;

    /**
     * Every known rule key is put here as false by prepareRules. getRule unboxes the stored value,
     * so it may only be called with a key from that list or one passed in at construction.
     */
    private HashMap<String, Boolean> rules; 
    public ArrayList<String> rulesStrings;
    public boolean continueGame;
    public int winsBeforeLottery = 0;
    public boolean teeterInstructionMustShow = true;
    /**
     * Arms the delayed purchase re-check in hasGameLifes, and checkHasLifesMoment records when it
     * was armed.
     */
    public boolean checkHasLifes = false;
    public long checkHasLifesMoment = 0;

    public int coinsNum;

	public InputController inputController;
    public long startGameTime = System.currentTimeMillis();

	/**
	 * Set by dontAmerican() and consumed by beat. Under the american rule, a human defender's
	 * automatic next turn is scheduled only while this is true.
	 */
	private boolean dontAmerican;
	
    public int gameNum;
    /**
     * Card and owner recorded by showTravel. finishAnimation sends the card back to that player
     * after it lands, and clears both fields when any other card finishes.
     */
    private Card travelCard;
    private Player travelPlayer;

    /**
     * Defender restored by endNextTurn under any_defence without defence_order. attack clears it
     * on the first card of each turn.
     */
    private Player trueDefender;

    /**
     * Brain name of the previous game's loser, or the literal "gamer". endTakeover uses it to pick
     * the starting player, and null means no previous result.
     */
    public String loser;     

    /**
     * Receives the next dealt card. endGivingCardOnTakeover advances it around the wheel, and
     * calculateFirstUnruffAttacking sets it to the current drawer.
     */
    private Player playerWaitingForCard;

    /**
     * Reports whether another game may be played: the dialog still shows lives above zero, or
     * unlimited lives were bought. After checkHasLifes() was called and 1.5 seconds have passed,
     * each call also refreshes purchases through a new DbLink, switches the dialog to unlimited
     * with 25 lives if they were bought, and stops the loader's darkening.
     */
    public boolean hasGameLifes() {
    	boolean result = false;
    	
    	if (checkHasLifes) {
    		// Waits 1500 ms after checkHasLifes() before re-reading purchases; calls made earlier
    		// only check the current values.
    		if (System.currentTimeMillis() - checkHasLifesMoment > 1500) {
    			DbLink dbLink = new DbLink(getContext());
    			dbLink.updatePurchases();
    			if (dbLink.isUnlimitedLifesBuyed(GameEnum.DURAK)) {
    				getDrawer().durakGameDialog.lifesSubdrawer.setUnlimited(true);
    				getDrawer().durakGameDialog.setGameLifes(25);
    			}
    			resetLoader.darking = false;
    		}
    	}

		result = getDrawer().durakGameDialog.lifesSubdrawer.gameLifes > 0 || dbLink.isUnlimitedLifesBuyed(GameEnum.DURAK);
    	
		return result;
	}

	/**
	 * Marks the moment from which hasGameLifes starts re-reading purchases.
	 */
	public void checkHasLifes() {
    	checkHasLifes = true;
    	checkHasLifesMoment = System.currentTimeMillis();
    }
    
    /**
     * The opponentsNum argument is always overwritten below. incomingOpponents, when not null,
     * rebuilds a previous table's opponents from their strings. loser selects who receives the
     * first dealt card, and gameNum feeds the lottery counters.
     */
    public DurakGame(int width, int height, int opponentsNum, Context context, ArrayList<String> rules, List<String> incomingOpponents, String loser, String arena, List<DirtyCoord> dirtys, int gameNum) {
        super();
        
        this.context = context;
        this.gameNum = gameNum;
        
		dbLink = new DbLink(context); 

        int maxOpponentsNum = dbLink.getMaxOpponentsNumber();
        List<String> unlockedBrains = dbLink.getUnlockedBrains();
        
        // With enough unlocked brains, a random count between 1 and the maximum is taken. For
        // example, a maximum of 3 gives nextInt(3) + 1, which is 1, 2 or 3.
        if (unlockedBrains.size() >= maxOpponentsNum) {
	        opponentsNum = new Random().nextInt(maxOpponentsNum) + 1;
	    	if (rules != null) {
	    		// The heap rule never plays with exactly two opponents: a roll of 2 becomes 1 or 3
	    		// with equal odds.
	    		if (rules.contains("heap")) {
	    			if (opponentsNum == 2) {
	    				int newDice = new Random().nextInt(2);
	            		if (newDice == 0) {
	            			opponentsNum = 1;
	            		}
	            		else {
	            			opponentsNum = 3;
	            		}
	    			}
	    		}
	    	}
        }
        else {
        	// With fewer unlocked brains than the maximum, every unlocked brain gets a seat.
        	opponentsNum = unlockedBrains.size();
        }

    	// The actions list is created before anything in the constructor can schedule an Action
    	// into it.
    	actions =  new ArrayList<Action>(); 
        
    	this.rules = new HashMap<String, Boolean>();
    	// prepareRules must run before the first getRule call just below, or getRule would unbox a
    	// missing value.
    	prepareRules(rules);
       	
    	this.rulesStrings = rules;
    	
    	statistics = new DurakStatistics(this);    	
        gamePhase = DurakGamePhaseEnum.PRE_GAME;
        
        if (this.getRule("arithmetic")) {
            maxCardsInHand = 1;
        } else if (this.getRule("pairs")) {
            maxCardsInHand = 5;
        } else {
            maxCardsInHand = 6;
        }
        
        // The seat-change direction is fixed once per game, and it may itself be RANDOM, which
        // change_seats resolves on every turn. With tea_party_random the direction stays unset,
        // since change_seats then shuffles instead.
        if (this.getRule("mad_tea_party") && !this.getRule("tea_party_random")) {
            Random random = new Random();
            direction = DurakGameDirectionEnum.values()[random.nextInt(3)];
        }
        
    	List<Player> opponents = null; 
        if (incomingOpponents == null) {
	
	    	 opponents = new ArrayList<Player>();
	         List<Comphead> opponentsBrains = new ArrayList<Comphead>();
	        for (int i = 0; i < opponentsNum; i++) {
	            Random r = new Random();
	
	            Comphead brain = new Comphead(this, Comphead.translateBrainFromString(unlockedBrains.get(r.nextInt(unlockedBrains.size()))));
	            // Draws again until the new brain differs, by Comphead.equals, from every brain
	            // already seated, so opponents do not share a brain.
	            while (opponentsBrains.contains(brain)) {
	               brain = new Comphead(this, Comphead.translateBrainFromString(unlockedBrains.get(r.nextInt(unlockedBrains.size()))));
	            }
	            
	            Dumb opponent = new Dumb(this, brain.getName(), brain);
	            // Brain and player reference each other, so setPlayer has to follow the Dumb
	            // construction.
	            brain.setPlayer(opponent);

	            opponents.add(opponent);
	            
	            opponentsBrains.add(brain);
	
	            opponent.sayByEnum(Comphead.SayActionEnum.HELLO);
	        }
        }
        else {
	        	
	   	     opponents = new ArrayList<Player>();
		     List<Comphead> opponentsBrains = new ArrayList<Comphead>();
	       for (int i = 0; i < incomingOpponents.size(); i++) {
	
	           Comphead brain = Comphead.generateFromString(this, incomingOpponents.get(i));
	           
	           Dumb opponent = new Dumb(this, brain.getName(), brain);
	           brain.setPlayer(opponent);
	
	           opponents.add(opponent);
	           
	           opponentsBrains.add(brain);
	       }
        }
	
        // The name "gamer" is the same string endTakeover compares the loser value against.
        Gamer gamer = new Gamer(this, "gamer");
        playersWheel = new PlayersWheel(opponents, gamer, this);
        
        table = new Table(this);
        
        // The ready monitor covers every seat, the gamer included, and is reset at the end of each
        // turn.
        readyMonitor = new ReadyMonitor(playersWheel.getPlayers());
    
        coordsBox = new CoordinatesBox(width, height, opponentsNum, this);

        soundPleer = new SoundPleer(context, dbLink.isSoundOn(), dbLink.getSoundVolume());        
        drawer = new Drawer(context, this, arena, dirtys, soundPleer);
        animator = new Animator(context, this);
        
        //теперь для грузилки
        
        this.loser = loser;
        
        // Without a previous loser, dealing starts with the first player on the wheel; otherwise
        // it starts with the loser.
        if (loser == null) {
            playerWaitingForCard = playersWheel.getPlayers().get(0); 
        }
        else {
            playerWaitingForCard = playersWheel.getLoserByString(loser);
        }
        // On the very first game ever played, only the start instruction is shown and dealing is
        // not started here; on any later game, dealing starts at once.
        if (this.getDbLink().getDurakStatistics().get("durak_games_played") == 0) {
            this.getDrawer().showInstruction = true;
            this.getDrawer().thisIsStartInstruction = true;
        }
        else {
            giveNextCardOnTakeover();
        }
        
        resetLoader = new ResetLoader(context, width, height);
        
        coinsNum = dbLink.getCoins();
        // Each constructed game uses up one life, and the dialog is updated from the stored count.
        dbLink.loseGameLife(GameEnum.DURAK);
        getDrawer().durakGameDialog.setGameLifes(dbLink.getGameLifes(GameEnum.DURAK));
    }

    /**
     * Skips a null canvas. An IndexOutOfBoundsException raised by Drawer drops that frame instead
     * of propagating.
     */
    @Override
	public void draw(Canvas canvas) {
        if (canvas != null)
        try {
            drawer.draw(canvas);
        } catch (java.lang.IndexOutOfBoundsException e) {}
    }

    public DbLink getDbLink() {
        return dbLink;
    }

    /**
     * Picks one of two paths with equal odds: show an ad targeted at RESET, or let the activity
     * reset at once. The context must be a DurakGameActivity for either cast to work.
     */
    public void reset() {
    	Random r = new Random();
    	int what = r.nextInt(2);
    	
    	if (what == 0) {
    		((DurakGameActivity)this.getContext()).adProvider.setTarget(TargetEnum.RESET);
    		((DurakGameActivity)this.getContext()).adProvider.displayAd();
    	}
    	else {
    		((DurakGameActivity) context).reset();
    	}
    }

    /**
     * Shows an ad whenever the game has ended, and otherwise on a coin flip; the remaining half of
     * the time the activity closes itself through kill_me.
     */
    public void exit() {
    	Random r = new Random();
    	int what = r.nextInt(2);
    	
    	if (what == 0 || gameEnds) {
    		((DurakGameActivity)this.getContext()).adProvider.displayAd();
    	}
    	else {
    		((DurakGameActivity) getContext()).kill_me();
    	}
    }

	public void shop() {
    	((DurakGameActivity)this.getContext()).showShop();
	}


    /**
     * Each load method sets exactly one ResetLoader flag and starts darkening;
     * ResetLoader.doWhenReady then calls shop, reset or exit once the screen is dark.
     */
    public void startShop() {
        resetLoader.turnShopFlagOn();
        resetLoader.startDarking();
    }

    public void loadReset() {
        resetLoader.turnResetFlagOn();
        resetLoader.startDarking();
    }

    public void loadExit() {
        resetLoader.turnExitFlagOn();
        resetLoader.startDarking();
    }
    
    /**
     * Called by startFromMe once the first attacker is known; clearing the table removes the cards
     * shown while the starting player was found.
     */
    public void startGame() {
        table.clearTable();
        gamePhase = DurakGamePhaseEnum.GAME;
    }

    /**
     * Cancels the pending come-attack and come-defence timers and the opponents' deferred actions
     * before switching to GAME_OVER. It leaves the actions list itself alone, so a results-table
     * task added just before survives.
     */
    public void endGame() {
    	if (comeAttackAction != null) {
    		comeAttackAction.cancelTask();
    	}
    	if (comeDefenceAction != null) {
    		comeDefenceAction.cancelTask();
    	}
    	
    	stopAllOpponentsActions();
    	
        gamePhase = DurakGamePhaseEnum.GAME_OVER;
    }

    /**
     * Called when a player has run out of cards. A computer that finishes is set to relax; as the
     * defender it ends the turn as defended, and as an attacker it may pass the teeter role on. If
     * that leaves the gamer as the only one still playing, the gamer is recorded as loser.
     * Otherwise the finisher announces a place. A gamer win ends the game at once, with a computer
     * still in play as loser.
     */
    public void playerWins(Player player) {

        if (player.isComputer()) {
        	
			if (player.isDefending()) {

	            player.mayRelax();
	            
	            // A defender who empties his hand has beaten everything, so the turn ends as a
	            // defended one.
	            nextTurn(false);
			}
			else {
	            player.mayRelax();
	            if (this.getRule("teeter_order")) {
	                if (playersWheel.getNotRelaxing().size() > 1) {
	                    playersWheel.nextTeeter();
	                }
	            }
			}

            // With exactly one player left who is the gamer, every computer has finished, so the
            // gamer loses.
            if ((playersWheel.getNotRelaxing().size() == 1) && !playersWheel.getGamer().isRelaxing()) { //гейммер проиграл
                
            	stopAllActions();
                // игра закончилась, он и есть дурак
                gamerEnds = true;
                moneyCollector = new MoneyCollector(GameResultEnum.LOSE, dbLink);

                // The results table is shown after DURAK_RESULTS_TABLE_ACTION, and the animator is
                // given the same end time so both finish together.
                ResultsTableAsyncTask resultsTableAsyncTask = new ResultsTableAsyncTask(TimeConsts.DURAK_RESULTS_TABLE_ACTION);
                actions.add(resultsTableAsyncTask);                
                resultsTableAsyncTask.execute();
                
                animator.resultsTableAnimationON(System.currentTimeMillis() + TimeConsts.DURAK_RESULTS_TABLE_ACTION);
                
                soundPleer.play(SoundEnum.LOSE);
                
                ((DurakGameActivity)this.getContext()).destroyPleer();
                
                playersWheel.setLoser(playersWheel.getGamer());
                
                endGame();
            }
            else {
                // The place announced depends on table size and on how many are still in play. For
                // example, with two opponents and two still playing after this one finished, the
                // line is FIRST or SECOND at random; with one still playing, it is SECOND or
                // THIRD.
                if (playersWheel.getOpponents().size() == 1) {
                    
                    List<SayActionEnum> wins = new ArrayList<Comphead.SayActionEnum>();
                    wins.add(SayActionEnum.FIRST);
                    wins.add(SayActionEnum.SECOND);
                    wins.add(SayActionEnum.THIRD);
                    
                    ((Dumb)player).sayByEnum(wins.get(new Random().nextInt(3)));
                    
                }
                else {
                    if (playersWheel.getOpponents().size() == 2) {
                        
                        List<SayActionEnum> wins = new ArrayList<Comphead.SayActionEnum>();
                        
                        if (playersWheel.getNotRelaxing().size() == 2) {
                            wins.add(SayActionEnum.FIRST);
                            wins.add(SayActionEnum.SECOND);
                            
                            ((Dumb)player).sayByEnum(wins.get(new Random().nextInt(2)));
                        }
                        else {
                            if (playersWheel.getNotRelaxing().size() == 1) {
                                wins = new ArrayList<Comphead.SayActionEnum>();
                                wins.add(SayActionEnum.SECOND);
                                wins.add(SayActionEnum.THIRD);
                                
                                ((Dumb)player).sayByEnum(wins.get(new Random().nextInt(2)));
                            }
                        }
                    }
                    else {
                        if (playersWheel.getOpponents().size() == 3) {

                            if (playersWheel.getNotRelaxing().size() == 3) {
                            	((Dumb)player).sayByEnum(SayActionEnum.FIRST);
                            }
                            else {
                                if (playersWheel.getNotRelaxing().size() == 2) {
                                	((Dumb)player).sayByEnum(SayActionEnum.SECOND);
                                }
                                else {
                                    if (playersWheel.getNotRelaxing().size() == 1) {
                                    	((Dumb)player).sayByEnum(SayActionEnum.THIRD);
                                    }
                                }
                            }
                        }
                    }
                }                
            }
        }
        else {
        	//гейммер выиграл
        	
        	stopAllActions();
        	
            gamerWins = true;
            gamerEnds = true;

            moneyCollector = new MoneyCollector(GameResultEnum.WIN, dbLink);
            
            soundPleer.play(SoundEnum.WIN);
            
            ((DurakGameActivity)this.getContext()).destroyPleer();
            
            ResultsTableAsyncTask resultsTableAsyncTask = new ResultsTableAsyncTask(TimeConsts.DURAK_RESULTS_TABLE_ACTION);
            actions.add(resultsTableAsyncTask);
            resultsTableAsyncTask.execute();
            
            animator.resultsTableAnimationON(System.currentTimeMillis() + TimeConsts.DURAK_RESULTS_TABLE_ACTION);
            
            // If only one player is left after the gamer wins, that player says the LAST line.
            if (playersWheel.getNotRelaxing().size() == 1) {
                ((Dumb)playersWheel.getNotRelaxing().get(0)).sayByEnum(SayActionEnum.LAST);
            }
            
			List<Player> notRelaxingComputers = new ArrayList<Player>();
            
			for (Player notRelaxingPlayer : playersWheel.getNotRelaxing()) {
            	if (notRelaxingPlayer.isComputer()) {
            		notRelaxingComputers.add(notRelaxingPlayer);
            	}
            }
            
            if (notRelaxingComputers.size() == 1) {
            	playersWheel.setLoser(notRelaxingComputers.get(0));
            }
            else {
        		// Chooses the loser at random among several remaining computers. At least one
        		// computer must still be in play, because nextInt(0) throws.
        		playersWheel.setLoser(notRelaxingComputers.get(new Random().nextInt(notRelaxingComputers.size())));
            }
            endGame();
        }
    }

    /**
     * Ends a turn. A false repel means the defence held and the table cards leave play; true means
     * the defender took them. It resets the per-turn flags, cancels timers and all pending
     * actions, clears or chips the table, and then refills hands either at once or after a delay.
     */
    public void nextTurn(boolean repel) {

    	// A defended turn where the gamer was the defender counts as a bribe defeated for
    	// statistics.
    	if (!repel && !playersWheel.getDefending().isComputer()) {
   			statistics.incrementBribesDefeated();
   			playersWheel.getGamer().cancelJudgeSay();
    	}
    	
    	stopTeeter = false;
        stopTransfer = false;
        playersWheel.clearTransferTravels();
        alreadyPoker = false;
        americanAlreadyNotified = false;
        
        if (comeAttackAction != null) {
        	comeAttackAction.cancelTask();
        }
        if (comeDefenceAction != null) {
        	comeDefenceAction.cancelTask();
        }
        
        this.repel = repel;
        
        // Also cancels every opponent's deferred actions, so no stale move from the finished turn
        // can fire later.
        stopAllActions();
        
        if (!repel) {
            if (this.getRule("chipping")) {
            
                // Starting from true, the flips give false, true, false and so on, so cards go
                // back into the deck on every second defended turn.
                evenRelease = !evenRelease; //чет нечет
                
                if (evenRelease) {
                    cardsGoesToDeck = true;
                    
                    // Each table card flies to the deck position and hides on arrival;
                    // FinishChippingAsyncTask merges them into the deck after the same duration.
                    for (CardCoordinate card : this.getTable().getTimeVector()) {
                        animator.addToAnimatedCards(card, new CardCoordinate (card.getCard(), coordsBox.getDeckCoords().get(0), coordsBox.getDeckCoords().get(1)), TimeConsts.DURAK_FINISH_CHIPPING_ACTION, true);
                    }
                    
                    FinishChippingAsyncTask finishChippingAsyncTask = new FinishChippingAsyncTask(TimeConsts.DURAK_FINISH_CHIPPING_ACTION);
                    actions.add(finishChippingAsyncTask);
                    finishChippingAsyncTask.execute();
                    
                    // The chipping path skips the refill below, because FinishChippingAsyncTask
                    // calls getCardsFromDeck itself.
                    return;
                }
                else {
                    beautifulClearTable(true);
                }
            }
            else {
                beautifulClearTable(true);
            }
        }

        
        // Under arithmetic, the hand limit grows by one every turn: 1, then 2, then 3, and so on.
        if (this.getRule("arithmetic")) {
        	maxCardsInHand++;
        }
        
        // When the deck is empty, the refill pass is started after
        // DURAK_START_GET_CARDS_FROM_DECK_ACTION instead of at once; either way, getCardsFromDeck
        // moves the game on to endNextTurn when nobody needs cards.
        if (table.getDeck().getNumberOfCards(true) < 1) {
            gamePhase = DurakGamePhaseEnum.GET_CARDS;
            
            StartGetCardsFromDeckAsyncTask startGetCardsFromDeck = new StartGetCardsFromDeckAsyncTask(TimeConsts.DURAK_START_GET_CARDS_FROM_DECK_ACTION);
            actions.add(startGetCardsFromDeck);
            startGetCardsFromDeck.execute();
        }
        else {            
            getCardsFromDeck();
        }
    }

    /**
     * Animates every table card off to the left. The x target is minus one card width, so the card
     * ends just past the left edge. When the cards stay visible, x is pulled back by 2 *
     * SMALL_INDENT. The y target is random between the opponents' line and the line one card
     * height above the user hand. For example, lines at 100 and 600 with card height 150 give 100
     * plus nextInt(350).
     */
    public void beautifulClearTable(boolean hideWhenDone) {
        soundPleer.play(SoundEnum.BEATED);
        
        int resultXCoord = -coordsBox.getCardSizes().get(0);
        
        if (!hideWhenDone) {
            resultXCoord = resultXCoord + (coordsBox.SMALL_INDENT * 2);
        }
        
        for (CardCoordinate cardCoordinate : table.getTimeVector()) {
            animator.addToAnimatedCards(cardCoordinate, new CardCoordinate(cardCoordinate.getCard(), resultXCoord, coordsBox.getOpponentsLine() + (new Random().nextInt(coordsBox.getUserHandLine() - coordsBox.getCardSizes().get(1) - coordsBox.getOpponentsLine()))), TimeConsts.DURAK_BEAUTIFUL_CLEAR_ANIMATION, hideWhenDone);
        }
    }

    /**
     * Finishes the turn started by nextTurn once refilling is done. It chooses the next attacker
     * and defender according to the rules, empties the table, resets the table limit and the ready
     * flags, starts the turn animation and saves the scene.
     */
    public void endNextTurn() {

    	if (this.getRule("any_attack")) {
            playersWheel.calculateAttacking(repel);
        }
        else {
        	// Under any_defence without defence_order, a defended turn first restores trueDefender
        	// silently, so the wheel rolls on from the player who really defended.
        	if (this.getRule("any_defence") && !this.getRule("defence_order") && !repel) {

    			if (trueDefender != null) {
            		playersWheel.setDefendingSilencly(trueDefender);
            	}
        		
            	playersWheel.rollWheel(repel);

        	}
        	else {
            	playersWheel.rollWheel(repel);
        	}
        }
    	
        table.clearTable();
        table.checkMaxCards();
        readyMonitor.reset();
        this.repel = false;

        // The table may not hold more attacks than the defender has cards. For example, a defender
        // holding 4 with a limit of 6 makes the table limit 4.
        if (playersWheel.getDefending().getCardsNumber() < maxCardsInHand)
        {
            table.setMaxCards(playersWheel.getDefending().getCardsNumber());
        }
                
        if (playersWheel.getGamer().isAttacking() || !playersWheel.getGamer().isDefending()) {
		}

        this.startTurnAnimation();
        
        retreatStarted = false;
        
        scene.saveState();
    }

	/**
	 * Starts the turn-start animation and schedules its stop. The teeter instruction can appear
	 * only on the first call in a game, because teeterInstructionMustShow is cleared at the end of
	 * every call. It is shown only under teeter, when neither stored nor current statistics record
	 * any teetered card, and when the gamer is not defending.
	 */
	public void startTurnAnimation() {

		startTurnAnimationTime = System.currentTimeMillis();
		startTurnAnimation = true;
		stopStartTurnAnimationAction = new StopStartTurnAnimationAction(TimeConsts.DURAK_STOP_START_TURN_ANIMATION_ACTION, this);
		stopStartTurnAnimationAction.execute();
		if (teeterInstructionMustShow) {
			if (this.getRule("teeter")) {
				if (dbLink.getDurakStatistics().get("durak_cards_teetered") == 0) {
					if (getDurakStatistics().getCards_teetered() == 0) {
						if (!playersWheel.getGamer().isDefending()) {
							teeterInstructionMustShow = false;
							getDrawer().dialogLongTextSubDrawer.changeCurrentPage(4);
							getDrawer().showDarkCurtain = true;
						}
					}
				}
			}
		}
		teeterInstructionMustShow = false;
	}
	
    /**
     * Ends the turn only when at least one pair is on the table and none is uncovered. Under
     * teeter, everyone except the defender must also be ready. Under american, a computer defender
     * is first notified once per turn, while a human defender's turn ends at once. Otherwise
     * teeter marks the defender ready, or a delayed next turn is scheduled when the defender is a
     * computer or any_defence is active.
     */
    public void endTurnRequest() { 
        
        if ((table.getUncovered().size() == 0) && (table.getZweis().size() > 0)) {

            if ((playersWheel.isEverybodyReadyExceptDefending() && this.getRule("teeter")) || !this.getRule("teeter")) {

            	if (this.getRule("american") && playersWheel.getDefending().isComputer() && !americanAlreadyNotified) {
                    ((Dumb)playersWheel.getDefending()).notifyAmerican();
                    americanAlreadyNotified = true;
                } else {
                    if (this.getRule("american") && !playersWheel.getDefending().isComputer()) {
                        if ((table.getZweis().size() > 0) && (table.getUncovered().size() == 0)) {
                            nextTurn(false);
                        }
                    } else {
                        if (this.getRule("teeter") && !stopTeeter) {

                            playersWheel.notifyEndTurnRequest();
                            readyToGo(playersWheel.getDefending());

                        } else {
 
                            if (playersWheel.getDefending().isComputer() || 
                            	(this.getRule("any_defence") && !this.getRule("defence_order"))) {
                            	NextTurnAsyncTask nextTurnAsyncTask = new NextTurnAsyncTask(TimeConsts.DURAK_NEXT_TURN_ACTION);
                            	actions.add(nextTurnAsyncTask);
                            	nextTurnAsyncTask.execute();
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Records that a player has no more to add. Under teeter, the turn ends as soon as everyone
     * but the defender is ready and every attack is covered. Under teeter_order, when the current
     * teeter declares ready, the role passes to the next player, unless a hand-over is already
     * running or there is only one opponent.
     */
    public void readyToGo(Player player) {
	   	if (player.isComputer()) { 
	       if (table.getUncovered().size() == 0) {
	           ((Dumb)player).sayByEnum(SayActionEnum.READY_TO_GO); 
	       } 
	   	}

      	readyMonitor.imready(player); 

        if (this.getRule("teeter")) {
            if (readyMonitor.isEverybodyExceptDefencerReady()) {
                if ((table.getUncovered().size() == 0) && (table.getZweis().size() > 0)) {
                    nextTurn(false);
                }
            }
        }
        

        if (this.getRule("teeter_order")) {
            if (!player.isDefending()) {
                if (player.equals(playersWheel.getTeeter())) {
                    if (!playersWheel.isNextTeeterInProcess()) {
                        if (playersWheel.getOpponents().size() > 1) {
                            playersWheel.nextTeeter();
                        }
                    }
                }
            }
        }
    }

    public void clearReadyMonitor() {
        readyMonitor.reset();
    }

    /**
     * Ends the game as a draw. The results table is shown after a delay, and a loser is still
     * recorded: one of the players still in play, or the current attacker or defender when nobody
     * is left.
     */
    public void drawGame() {
    	
    	stopAllActions();
    	
        gamerEnds = true;
        gameDrawed = true;
        
        moneyCollector = new MoneyCollector(GameResultEnum.DRAW, dbLink);
        
        ResultsTableAsyncTask resultsTableAsyncTask = new ResultsTableAsyncTask(TimeConsts.DURAK_RESULTS_TABLE_ACTION);
        actions.add(resultsTableAsyncTask);
        resultsTableAsyncTask.execute();
        
        animator.resultsTableAnimationON(System.currentTimeMillis() + TimeConsts.DURAK_RESULTS_TABLE_ACTION);

    	List<Player> pretendents = playersWheel.getNotRelaxing();
        if (pretendents.size() == 0) {
        	pretendents.add(playersWheel.getAttacking());
        	pretendents.add(playersWheel.getDefending());
        }
        
        if (pretendents.size() == 1) {
        	playersWheel.setLoser(pretendents.get(0));
        }
        else {
        	playersWheel.setLoser(pretendents.get(new Random().nextInt(pretendents.size())));
        }
        
        endGame();
    }

    /**
     * Requires at least one opponent, and every opponent must be a Dumb for the cast.
     */
    public Dumb getRandomOpponent() {
        return (Dumb)playersWheel.getOpponents().get(new Random().nextInt(playersWheel.getOpponents().size()));
    }
    
    /**
     * True only when exactly two players remain, the attacker's hand is empty and the defender
     * holds exactly as many cards as there are uncovered attacks. For example, a defender with 2
     * cards facing 2 uncovered attacks would empty both hands by beating them.
     */
    public boolean potentialDraw() {
    	boolean result = false;
    	
    	if (playersWheel.getNotRelaxing().size() == 2) {
        	if (playersWheel.getAttacking().getHand().getCardsNumber() == 0) {
        		if (playersWheel.getDefending().getCardsNumber() == table.getUncovered().size()) {
        			result = true;
        		}
        	}
        }
    	
    	return result;
    }
    
    /**
     * Moves one card from the player's hand onto the table as an attack. If that empties the hand
     * while the deck is empty and no draw is possible, the player finishes: with two left the win
     * is scheduled after a delay, otherwise playerWins runs at once. Otherwise, under full or
     * empty_async, the attacker is refilled mid-turn while pending next-turn tasks are saved.
     */
    public void attack(AnimatedCard animatedCard, Player player) {

    	if (!player.isComputer()) {
    		statistics.incrementCardsThrowed();
    		if (table.getZweis().size() == 0) {
    			statistics.incrementBribesStarted();
    		}
			playersWheel.getGamer().cancelJudgeSay();
    	}

    	// On the first card of a turn, defence_order resets the wheel's notion of the original
    	// defender and lowers its flag.
    	if (this.getRule("defence_order")) {
    		if (table.getZweis().size() == 0) {
        		playersWheel.setOriginalDefending();
        		playersWheel.downOriginalDefendingFlag();
    		}
    	}
    	
    	if (this.getRule("any_defence")) {
    		if (table.getZweis().size() == 0) {
        		trueDefender = null;
    		}
    	}
    	
        player.givesCard(animatedCard.getCard());
                
        table.addAttack(animatedCard);    

        if ((player.getCardsNumber() == 0) && table.getDeck().isEmpty() && !potentialDraw()) {

        	// The last card thrown being a 6, or a 2 under full_deck, makes a random opponent say
        	// the EPAULETTES line.
        	if ((animatedCard != null && animatedCard.getCard() != null && animatedCard.getCard().getBulk().getInt() == 6) || (this.getRule("full_deck") && animatedCard.getCard().getBulk().getInt() == 2)) {
        		getRandomOpponent().sayByEnum(SayActionEnum.EPAULETTES);
        	}
            
        	if (playersWheel.getNotRelaxing().size() == 2) {
                gameEnds = true;
                
            	stopAllActions();
                
            	PlayerWinsAction playerWinsAction = new PlayerWinsAction(TimeConsts.DURAK_PLAYER_WINS_ACTION, player, this);
                actions.add(playerWinsAction);
                playerWinsAction.execute();
                
            }
            else {            	          
            	playerWins(player);
            }
        }
        
        // A card whose animation is already over is settled at once; otherwise finishAnimation
        // runs when the animator completes it.
        if (animatedCard.endAnimation()) {
            finishAnimation(animatedCard);
        }
        else {
            animator.addToAnimatedCards(animatedCard);
        }
        
        // Same finishing condition as above: once the attacker has finished, none of the turn
        // logic below may run.
        if (player.getCardsNumber() == 0 && table.getDeck().isEmpty() && !potentialDraw()) {
            return;
        }

        // Under teeter_order, a new attack card invalidates all earlier ready declarations.
        if (this.getRule("teeter_order")) {
            
            clearReadyMonitor();
        }
        
        if (table.getDeck().getNumberOfCards(true) > 0) {
            if ((this.getRule("full") && (player.getCardsNumber() < maxCardsInHand)) || (this.getRule("empty_async") && (player.getCardsNumber() == 0))) {

            	// Saves fresh copies of pending NextTurnAsyncTask actions before stopAllActions
            	// cancels them; continueGame replays the copies after the refill.
            	actionsCopy = new ArrayList<Action>();
            	
            	for (int i = 0; i < actions.size(); i++) {
            		if (actions.get(i).getClass().equals(NextTurnAsyncTask.class)) {
            			actionsCopy.add(actions.get(i).copyForDelayedExecute());
            		}
            	}
            	
            	stopAllActions();
            	
                gamePhase = DurakGamePhaseEnum.GET_CARDS;
            	// Tells the refill task to call continueGame instead of getCardsFromDeck when it
            	// is done.
            	continueGame = true;
            	
            	giveCardsToPlayer(player);
            }
        }
    }

    /**
     * Covers one attack card with a defence card. The judge must accept the pair, or a
     * RuntimeException is thrown, so callers check beforehand. If the defender empties his hand
     * with an empty deck, he wins, or the game is drawn when nobody holds cards. The turn may then
     * end automatically, and the defender may be refilled mid-turn.
     */
    public void beat(AnimatedCard animatedDefenceCard, CardCoordinate beatingCard, Player player) {
        
        // The SIX_BEATED line is said when the last uncovered card of a table holding
        // maxCardsInHand pairs is beaten by a computer.
        if (table.getZweis().size() == maxCardsInHand) {
        	if (table.getUncovered().size() == 1) {
	            if (player.isComputer()) {
	                ((Dumb)player).sayByEnum(SayActionEnum.SIX_BEATED);
	            }
        	}
        }
    	
    	if (!player.isComputer()) {
    		statistics.incrementCardsThrowed();
    	}
    	
        if (!judge.checkBeaten(beatingCard.getCard(), animatedDefenceCard.getCard())) {
            throw new RuntimeException("Игрок притворился, что может побить " + beatingCard.getCard().toString() + " с помощью " + animatedDefenceCard.getCard().toString());
        }

        if (gameEnds) {
            return;
        }
        
        if (table.getZweiByAttackCard(beatingCard) != null) {
            table.beat(animatedDefenceCard.getCardCoordinate(), beatingCard, player);

            player.givesCard(animatedDefenceCard.getCard());
            dontRollWheel = false;
            
            // The win check runs before the animation is registered; a human winner returns at
            // once, while a computer winner goes on through the steps below.
            if ((player.getCardsNumber() == 0) && table.getDeck().isEmpty()) {
                if (!noCardsAtAll()) {
                    if (player.isComputer()) {
                        PlayerWinsAction playerWinsAction = new PlayerWinsAction(TimeConsts.DURAK_PLAYER_WINS_ACTION, player, this);
                        actions.add(playerWinsAction);
                        playerWinsAction.execute();
                        // A computer winner's win is delayed, and dontRollWheel tells the wheel
                        // not to rotate in the meantime.
                        dontRollWheel = true;
                        
                        stopAllOpponentsActions();
                        
                    }
                    else {
                        playerWins(player);
                    }
                    if (!player.isComputer()) {
                        return;
                    }
                }
                else {
                    // All hands are empty, so the game is a draw. This action is not put into
                    // actions, so stopAllActions cannot cancel it.
                    DrawGameAction drawGameAction = new DrawGameAction(TimeConsts.DURAK_DRAW_GAME_ACTION);
                    drawGameAction.execute();
                }
            }

        	if (animatedDefenceCard.endAnimation()) {
            	finishAnimation(animatedDefenceCard);
            }
            else {
                animator.addToAnimatedCards(animatedDefenceCard);
            }
        	
        	if (this.getRule("doublen")) {
                // Under doublen, a defence card equal to the attack card stops the deferred moves
                // of all non-defending computers and freezes teeter for the rest of the turn.
                if (animatedDefenceCard.getCard().equals(beatingCard.getCard())) {
                    
                	for (Player stopSourcePlayer : playersWheel.getPlayers()) {
                		
                		if (!stopSourcePlayer.isDefending()) {
                			if (stopSourcePlayer.isComputer()) {
		                        ((Dumb)stopSourcePlayer).stopDefferedActions();
                			}
                		}
                	}
                    
                    stopTeeter = true;
                    
                }
            }
            
            // Nothing below runs for a defender who has just emptied his hand with an empty deck.
            if (player.getCardsNumber() != 0 || table.getDeck().getNumberOfCards(true) != 0) {

                // A full table with every attack covered ends the turn after
                // DURAK_NEXT_TURN_ACTION.
                if (table.isFull() && (table.getUncovered().size() == 0)) { 
                	NextTurnAsyncTask nextTurnAsyncTask = new NextTurnAsyncTask(TimeConsts.DURAK_NEXT_TURN_ACTION);
                	actions.add(nextTurnAsyncTask);
                	nextTurnAsyncTask.execute(); 
                }
    
                if (!player.isComputer()) {
                    if (!this.getRule("teeter")) {
                        // A human defender's turn ends automatically when every attack is covered.
                        // Under american, this happens only after dontAmerican() was called, the
                        // flag is consumed, and the delay is 2000 ms longer.
                        if ((!this.getRule("american")) || ((this.getRule("american") && dontAmerican))) {
                            if (table.getUncovered().size() == 0) {
                            	dontAmerican = false;
                            	int time = TimeConsts.DURAK_NEXT_TURN_ACTION;
                            	if (this.getRule("american")) {
                            		time = time + 2000;
                            	}
                            	NextTurnAsyncTask nextTurnAsyncTask = new NextTurnAsyncTask(time);
                            	actions.add(nextTurnAsyncTask); 
                            	nextTurnAsyncTask.execute();
                            }
                        }
                    }
                }

                if (table.getDeck().getNumberOfCards(true) > 0) {
                    if ((this.getRule("full") && (player.getCardsNumber() < maxCardsInHand)) || (this.getRule("empty_async") && (player.getCardsNumber() == 0))) {

                		actionsCopy = new ArrayList<Action>();
                		
                    	for (int i = 0; i < actions.size(); i++) {
                    		if (actions.get(i).getClass().equals(NextTurnAsyncTask.class)) {
                    			actionsCopy.add(actions.get(i).copyForDelayedExecute());
                    		}
                    	}
                    	
                    	stopAllActions();
                    	
                        gamePhase = DurakGamePhaseEnum.GET_CARDS;
                    	continueGame = true;
                    	
                    	giveCardsToPlayer(player);
                    }
                }
            }
        }
    }

    /**
     * Handles a defender giving up the turn. Under defence_order, defence may first pass to other
     * players. When a draw was possible, the attacker wins instead. Otherwise a computer takes all
     * table cards at once, and the gamer's cards are animated into the hand before TakeCardsAction
     * adds them.
     */
    public void retreat(Player player) {
    	
    	// Only the first retreat of a turn is processed. endNextTurn clears retreatStarted, and so
    	// does a defence passed on under defence_order.
    	if (!retreatStarted) {
        	retreatStarted = true;
        }
        else {
        	return;
        }
    	
    	if (!player.isComputer()) {
			statistics.incrementBribesTaked();
			playersWheel.getGamer().cancelJudgeSay();
    	}
    	
    	if (gameEnds) {
            return;
        }
                
        // With more than two in play under defence_order, a player other than the original
        // defender passes defence on. The original defender passes once while the flag is down,
        // raising it, and takes on the next retreat.
        if (this.getRule("defence_order")) {
        	if (playersWheel.getNotRelaxing().size() > 2) {
            	if (playersWheel.getPlayers().indexOf(player) != playersWheel.getOriginalDefendingMarker()) {
            		playersWheel.nextDefending();
            		playersWheel.tellPacificPlayers();
            		retreatStarted = false;
            		return;
            	}
        		if (playersWheel.isOriginalDefendingFlag() == false) {
            		playersWheel.upOriginalDefendingFlag();
            		playersWheel.nextDefending();
            		playersWheel.tellPacificPlayers();
            		retreatStarted = false;
            		return;
                	
            	}
            	else {
            		playersWheel.downOriginalDefendingFlag();
            	}
        	}
        }

        // When a draw was possible, the defender taking ends it in the attacker's favour. A
        // computer defender still picks up the table cards first.
        if (potentialDraw()) {
        	if (player.isComputer()) {
		        for (Zwei zwei : table.getZweis()) {
		            player.takesCard(zwei.getAttackCard());
		            if (zwei.isBeated()) {
		                player.takesCard(zwei.getDefenceCard());
		            }
		        }
        	}
            playerWins(playersWheel.getAttacking());
            if (!playersWheel.getAttacking().isComputer() || gamerEnds) {
            	return;
            }
        }
        
        if (player.isComputer()) {
	        for (Zwei zwei : table.getZweis()) {
	            player.takesCard(zwei.getAttackCard());
	            if (zwei.isBeated()) {
	                player.takesCard(zwei.getDefenceCard());
	            }
	        }
	        
	        nextTurn(true);
        }
        else {
        	for (CardCoordinate cardCoordinate : table.getTimeVector()) {
    			animator.addToAnimatedCards(cardCoordinate, new CardCoordinate(cardCoordinate.getCard(), coordsBox.width/2, coordsBox.getUserHandLine()), TimeConsts.DURAK_TAKE_CARDS_ACTION, true);
    		}
        	
        	// TakeCardsAction fires when the card flight ends. It is not added to actions, so
        	// stopAllActions does not cancel it.
        	TakeCardsAction takeCardsAction = new TakeCardsAction(TimeConsts.DURAK_TAKE_CARDS_ACTION);
        	takeCardsAction.execute();
        }
    }
    
    /**
     * True when no player holds a card; it is also true for an empty player list.
     */
    public boolean noCardsAtAll() {
        boolean result = true;
        
        for (Player player : playersWheel.getPlayers()) {
            if (player.getCardsNumber() > 0) {
                result = false;
                break;
            }
        }
        return result;
    }
    
    /**
     * Settles a card whose animation has ended: it reorders the hand and table coordinates,
     * notifies players about cards that landed on the table, stores the final position, and sends
     * a travel card back to its owner under transfer_travel.
     */
    public void finishAnimation(AnimatedCard animatedCard) {
        
        if (animatedCard != null) 
  {
            coordsBox.reorderOrderedCardsCoords();
            table.reorderTimeVector();
            
            // Only cards landing on the table notify players. Cards that hide after moving do not,
            // nor does a card still flying when its turn was cleared away.
            if (!animatedCard.isHideWhenDone() && table.getTimeVector().contains(animatedCard.getCardCoordinate())) {
                if (this.getRule("teeter")) {
                    if (!stopTeeter) {
                        playersWheel.notifyAttackings(animatedCard.getCard());
                    }
                }
                // An attack card that lands alerts the defender, unless it arrived by transfer.
                // thisIsTranfer is consumed by the first landing card either way.
                if (table.isCardAttacking(animatedCard)) { 
                    if (!thisIsTranfer) {
                        playersWheel.notifyDefender(animatedCard.getFinalCardCoordinate());
                    }
                }
                thisIsTranfer = false;
                
                // Under any_defence without defence_order, every landing stops the opponents'
                // pending moves and, while attacks are uncovered, asks all defenders again.
                if (this.getRule("any_defence") && !this.getRule("defence_order")) {

                	stopAllOpponentsActions();
                	
                    if (table.getUncovered().size() > 0) {
                    	playersWheel.notifyDefendings();
                    }
                }
                
                table.checkSigning();
            }
            
            // Replaces the matching time-vector entry with the final coordinate object, so the
            // table keeps the landed position. If the vector shrinks meanwhile, the method returns
            // before any travel-card handling.
            try {
	            for (int i = 0; (i < table.getTimeVector().size()); i++) {
	                if (table.getTimeVector().get(i).equals(animatedCard.getFinalCardCoordinate())) {
	                    table.getTimeVector().set(i, animatedCard.getFinalCardCoordinate());
	                }
	            }
            }
            catch (IndexOutOfBoundsException e) {
            	return;
            }
            
            coordsBox.reorderOrderedCardsCoords();

            // Only the landing of the recorded travel card triggers its return: it flies to the
            // first card slot of its owner's seat, and ReturnTravelCardAction puts it back in the
            // hand after the same duration.
            if (!animatedCard.isHideWhenDone() && this.getRule("transfer_travel") && (travelCard != null) && travelCard.equals(animatedCard.getCard())) {
                CardCoordinate travelCardCoordinate = table.getFromTimeVector(travelCard);
                animator.addToAnimatedCards((new AnimatedCard(travelCardCoordinate, coordsBox.getXandYforOpponentCard(0, travelPlayer.getCardsNumber(), playersWheel.getPlayers().indexOf(travelPlayer)).get(0), coordsBox.getXandYforOpponentCard(0, travelPlayer.getCardsNumber(), playersWheel.getPlayers().indexOf(travelPlayer)).get(1), TimeConsts.DURAK_RETURN_TRAVEL_CARD, true)));

                ReturnTravelCardAction returnTravelCardAction = new ReturnTravelCardAction(travelCard, travelPlayer, TimeConsts.DURAK_RETURN_TRAVEL_CARD);
                actions.add(returnTravelCardAction);
                returnTravelCardAction.execute();
            }
            else {
                travelCard = null;
                travelPlayer = null;
            }
        }
    }

    /**
     * Deals one card per call during the opening deal. The loop only decides whether dealing goes
     * on: under heap while the deck has cards, otherwise while any player holds fewer than
     * maxCardsInHand. The card itself always flies to playerWaitingForCard, and the delayed task
     * hands it over and calls this method again. For example, with two players and a limit of 6,
     * twelve calls deal cards alternately and the thirteenth finds nobody short.
     */
    public void giveNextCardOnTakeover() {

		for (Player player : playersWheel.getPlayers()) {
			boolean continueCondition;
			
			if (this.getRule("heap")) {
				if (table.getDeck().getNumberOfCards(true) > 0) {
					continueCondition = true;
				}
				else {
					continueCondition = false;
				}
			}
			else {
				if (player.getCardsNumber() < maxCardsInHand) {
					continueCondition = true;
				}
				else {
					continueCondition = false;
				}
			}
			
			if (continueCondition) {
	            Card takedCard = table.getDeck().pop();
	            
	            List<Integer> xAndYForOpponent;
	            
	            if (playerWaitingForCard.isComputer()) {
	                xAndYForOpponent = coordsBox.getXandYforOpponent(playersWheel.getPlayers().indexOf(playerWaitingForCard));
	            }
	            else {
	                // The gamer's cards fly to the left end of the user hand line.
	                xAndYForOpponent = new ArrayList<Integer>();
	                xAndYForOpponent.add(0);
	                xAndYForOpponent.add(coordsBox.getUserHandLine());
	            }
	            
	            int interval = TimeConsts.DURAK_RUFF_CARD_ANIMATION;
	            
	            CardCoordinate cardCoordinate = (new CardCoordinate(takedCard, coordsBox.getDeckCoords().get(0), coordsBox.getDeckCoords().get(1)));
	            
	            // The flying card is put on the table so it is drawn in flight, and it hides when
	            // it arrives.
	            table.addCard(cardCoordinate);
	            
	            animator.addToAnimatedCards(new AnimatedCard(cardCoordinate, xAndYForOpponent.get(0), xAndYForOpponent.get(1), interval, true)); 

	            AnimateNewCardFromDeckOnTakeoverAsyncTask animateNewCardFromDeckOnTakeoverAsyncTask = new AnimateNewCardFromDeckOnTakeoverAsyncTask(interval, takedCard);
	            actions.add(animateNewCardFromDeckOnTakeoverAsyncTask);
	            animateNewCardFromDeckOnTakeoverAsyncTask.execute();
	            
	            //выходим из цикла
	            return;
			}
		}
		// When dealing is over, the ruff variants wait DURAK_RUFF_CARD_ACTION before endTakeover;
		// the others call it at once.
		if (this.getRule("ruff") || this.getRule("double_ruff")) {
	        RuffCardAsyncTask ruffCardAsyncTask = new RuffCardAsyncTask(TimeConsts.DURAK_RUFF_CARD_ACTION);
	        actions.add(ruffCardAsyncTask);
	        ruffCardAsyncTask.execute();
		}
		else {
			endTakeover();
		}
    }
    
    /**
     * Hands the dealt card to the waiting player and moves the wait to the next seat with
     * wrap-around. For example, with 3 players, index 2 becomes 3 and then wraps to 0.
     */
    public void endGivingCardOnTakeover(Card card) {
    	
    	playerWaitingForCard.takesCard(card);
        if (!playerWaitingForCard.isComputer()) {
        	coordsBox.reorderUserHand();
        }
    	int numberOfPlayerWaitingForCard = playersWheel.getPlayers().indexOf(playerWaitingForCard);
    	numberOfPlayerWaitingForCard++;
    	if (numberOfPlayerWaitingForCard >= playersWheel.getPlayers().size()) {
    		numberOfPlayerWaitingForCard = 0;
    	}
    	playerWaitingForCard = playersWheel.getPlayers().get(numberOfPlayerWaitingForCard);
    }
    
    /**
     * During the unruff draw, a card is only recorded, not put in a hand, so
     * StartFromMeOnUnruffCalculating can fly it back to the deck later.
     */
    public void endGivingCardOnUnruffTakeover(Card card) {
    	        
        if (!playerWaitingForCard.isComputer()) {
        	coordsBox.reorderUserHand();
        }
        unruffCalculatingCards.add(card);
    }
    
    /**
     * Switches to RESULTS_TABLE and saves the game's statistics. On a gamer win, the delayed
     * congratulation lines are scheduled, plus an IM_LOSE_IN_END line when more than one player is
     * still in play. The play-again offer is always scheduled.
     */
    public void showResultsTable() {
        gamePhase = DurakGamePhaseEnum.RESULTS_TABLE;
        statistics.endGame(gamerWins, gameDrawed, moneyCollector.getResult());

        
        if (gamerWins) {
            
            CongratulationsAction congratulationsAction = new CongratulationsAction(TimeConsts.DURAK_CONGRATULATIONS_ACTION);
            congratulationsAction.execute();

            if (playersWheel.getNotRelaxing().size() > 1) {
                ImLoseInEndAction imLoseInEndAction = new ImLoseInEndAction(TimeConsts.DURAK_IM_LOSE_IN_END_ACTION);
                imLoseInEndAction.execute();
            }
        }

        letsPlayAgainAction = new LetsPlayAgainAction(TimeConsts.DURAK_LETS_PLAY_ACTION, playersWheel, this);
        letsPlayAgainAction.execute();
    }
    
    /**
     * Runs once dealing is done. It creates the scene, sets up the ruff card or cards for the
     * active rules, creates the judge and then chooses how the first attacker is found: from the
     * previous loser, by the ruff-card search, by the random arrow under heap, or by an unruff
     * draw.
     */
    public void endTakeover() {
    	scene = new Scene(this);
    	
   		// The ruff card is taken from the deck and the same card is added back, so it stays in
   		// play. If calculateRuffCard throws, setup stops here with no judge created.
   		if (this.getRule("ruff") && (!this.getRule("japanese") || this.getRule("japanese_ruff"))) {
			   Card ruffCard = table.getDeck().pop();
           table.setRuffCard(ruffCard);
           table.getDeck().addCard(ruffCard); // копия карты побивает в конце
           try {
			   drawer.calculateRuffCard();
           }
           catch (java.lang.RuntimeException e) {
        	   return;
           }
           	if (this.getRule("no_suit")) {
               drawer.regenerateBulletsSuits();
           }
   		}
   		else {
   			// Under double_ruff, each player gets an own ruff card, taken from the deck and added
   			// back the same way.
   			if (this.getRule("double_ruff") && (!this.getRule("japanese") || this.getRule("japanese_ruff"))) {
               for (Player player : playersWheel.getPlayers()) {
                   Card ruffCard = table.getDeck().pop();
                   table.addToPlayersRuffs(player, ruffCard);
                   table.getDeck().addCard(ruffCard); // копия карты побивает в конце
               }
               try {
            	   drawer.calculateRuffCard();
               }
               catch (java.lang.RuntimeException e) {
            	   return;
               }
               if (this.getRule("no_suit")) {
                   drawer.regenerateBulletsSuits();
               }
           }
           else {
        	   	  if ((this.getRule("ruff") || this.getRule("double_ruff")) && (this.getRule("japanese"))) {
        	   		if (this.getRule("ruff")) {
	            		// With japanese but without japanese_ruff, a fixed Card("d", 0) is set as
	            		// the ruff instead of one drawn from the deck.
	            		Card ruffCard = new Card("d", 0);
	            		table.setRuffCard(ruffCard);
	            	}
	            	else 
	            		if (this.getRule("double_ruff")) {
	            			
	            			for (Player player : playersWheel.getPlayers()) {
	            	    		Card ruffCard = new Card("d", 0);
	            	    		table.addToPlayersRuffs(player, ruffCard);
	            	    	}
	            	    }
        	   }
           }
   		}
           
        judge = new Judge(this);
        
        animator.clearTakedCards();
        
        table.clearTable();
        
        if (loser != null) {
            
            this.getDrawer().loserCaption = true;
            this.getDrawer().whosFirstStartMoment = System.currentTimeMillis();
            
            // If the gamer lost, the last opponent starts. If opponent k lost, opponent k - 1
            // starts, or the gamer when k is 0. The loser string is matched against each
            // opponent's translated brain name.
            if (loser.equals("gamer")) {
                startFromMe(playersWheel.getOpponents().get(playersWheel.getOpponents().size()-1));
            }
            else {
                for (Player player : playersWheel.getOpponents()) {
                    if (Comphead.translateBrain(((Dumb)player).getBrainEnum()).equals(loser)) {
                        int loserNum = playersWheel.getOpponents().indexOf(player);
                        if (loserNum == 0) {
                            startFromMe(playersWheel.getGamer());
                        }
                        else {
                            startFromMe(playersWheel.getOpponents().get(loserNum-1));
                        }
                    }
                }
            }
            
            // Under chuukese, the remaining deck is emptied once the start is fixed, so the game
            // is played with the dealt hands only.
            if (this.getRule("chuukese")) {
                while (table.getDeck().getNumberOfCards(true) > 0) {
                    table.getDeck().pop();
                }
            }            
        }
        else {
	   		if (this.getRule("ruff") || this.getRule("double_ruff")) {
	            this.getDrawer().whosFirstStartMoment = System.currentTimeMillis();	   
	            calculateFirstAttacking();
	            
	            
	            if (this.getRule("chuukese")) {
	                while (table.getDeck().getNumberOfCards(true) > 0) {
	                    table.getDeck().pop();
	                }
	            }
	   		}
	        else {
	        	
                this.getDrawer().whosFirstStartMoment = System.currentTimeMillis();	        	
        	
        		gamePhase = DurakGamePhaseEnum.CALCULATE_UNRUFF_FIRST_ATTACKING;
        		
        		// Without a ruff, heap hands the choice to the random arrow; all other variants
        		// draw cards until one player holds the single highest card.
        		if (this.getRule("heap")) {
                	startFromRandomPlayer();
                }
	        	else {
		        	List<Player> playersList = new ArrayList<Player>();
		    		for (Player player : playersWheel.getPlayers()) {
		    			playersList.add(player);
		    		}
		    		
		    		unruffPlayers = playersList;
		    		unruffCalculatingCards = new ArrayList<Card>();
		    		unruffMap = new HashMap<Player, Card>();
		    		
		    		calculateFirstUnruffAttacking(playersList);
	        	}
	        }
        }
    }
    
    /**
     * State for the unruff draw: the players still competing, every card drawn so far, and each
     * competing player's card in the current round.
     */
    public List<Player> unruffPlayers;
    public List<Card> unruffCalculatingCards;
    public HashMap<Player, Card> unruffMap;
    
    /**
     * Leaves at most two cards in the deck and starts the game from the first opponent, without
     * drawing.
     */
    public void test_calculateFirstUnruffAttacking(List<Player> playersList) {
    	while (table.getDeck().getNumberOfCards(true) > 2) {
    		table.getDeck().pop();
    	}
    	startFromMe(playersWheel.getOpponents().get(0));
    }
    
    
    /**
     * Each call gives one face-up card to the next listed player without an entry in unruffMap and
     * returns; the delayed task calls it again. When every player has a card, the highest bulk is
     * found: a single holder starts the game, and tied holders draw again. For example, bulks 9,
     * 12 and 12 give a maximum of 12 held twice, so the two 12 holders draw again. An empty deck
     * mid-draw picks a random starting player instead.
     */
    public void calculateFirstUnruffAttacking(List<Player> playersList) {
    	
        for (Player player : playersList) {
        	if (unruffMap.keySet().contains(player)) {
        		continue;
        	}
            playerWaitingForCard = player;
            
        	if (table.getDeck().getNumberOfCards(true) > 0) {

                Card takedCard = table.getDeck().pop();

                List<Integer> xAndYForOpponent;
                
                if (player.isComputer()) {
                    xAndYForOpponent = coordsBox.getXandYforOpponent(playersWheel.getPlayers().indexOf(player));
                    // The drawn card stops just below the opponents' line instead of in the
                    // opponent's hand.
                    xAndYForOpponent.set(1, coordsBox.getOpponentsLine() + coordsBox.SMALL_INDENT);
                }
                else {
                    xAndYForOpponent = new ArrayList<Integer>();
                    xAndYForOpponent.add(0);
                    xAndYForOpponent.add(coordsBox.getUserHandLine() - coordsBox.getCardSizes().get(1) - coordsBox.SMALL_INDENT);
                }
                
                int interval = TimeConsts.DURAK_ANIMATE_NEW_CARD_FROM_DECK_ON_UNRUFF_TAKEOVER_ACTION;
                
                CardCoordinate cardCoordinate = (new CardCoordinate(takedCard, coordsBox.getDeckCoords().get(0), coordsBox.getDeckCoords().get(1)));
                
                table.addCard(cardCoordinate);
                
                // The card does not hide when it lands, so all drawn cards stay visible for
                // comparison.
                animator.addToAnimatedCards(new AnimatedCard(cardCoordinate, xAndYForOpponent.get(0), xAndYForOpponent.get(1), interval, false)); 
                
                unruffMap.put(player, cardCoordinate.getCard());

                AnimateNewCardFromDeckOnUnruffTakeoverAsyncTask animateNewCardFromDeckOnUnruffTakeoverAsyncTask = new AnimateNewCardFromDeckOnUnruffTakeoverAsyncTask(interval, takedCard);
                actions.add(animateNewCardFromDeckOnUnruffTakeoverAsyncTask);
                animateNewCardFromDeckOnUnruffTakeoverAsyncTask.execute();
                
                //выходим из цикла
                return;
        	}
        	else {
        		StartFromMeOnUnruffCalculating startFromMeOnUnruffCalculating = new StartFromMeOnUnruffCalculating(TimeConsts.DURAK_START_FROM_ME_ON_UNRUFF_CALCULATING_ACTION, playersWheel.getPlayers().get(new Random().nextInt(playersWheel.getPlayers().size())));
                actions.add(startFromMeOnUnruffCalculating);
                startFromMeOnUnruffCalculating.execute();
                
                return;
        	}
        }

		int etalon = 0;
		for (Player player : unruffPlayers) {
			if (unruffMap.get(player).getBulk().getInt() > etalon) {
				etalon = unruffMap.get(player).getBulk().getInt();
			}
		}
		
		int etalonCount = 0;
		for (Player player : unruffPlayers) {
			if (unruffMap.get(player).getBulk().getInt() == etalon) {
				etalonCount++;
			}
		}

		if (etalonCount == 1) {
			for (Player player : unruffPlayers) {
				if (unruffMap.get(player).getBulk().getInt() == etalon) {
					drawer.turnCardBeatsOn(table.getFromTimeVector(unruffMap.get(player)));
					
		        	StartFromMeOnUnruffCalculating startFromMeOnUnruffCalculating = new StartFromMeOnUnruffCalculating(TimeConsts.DURAK_START_FROM_ME_ON_UNRUFF_CALCULATING_ACTION, player);
	                actions.add(startFromMeOnUnruffCalculating);
	                startFromMeOnUnruffCalculating.execute();

                	break;
				}
			}
		}
		else {
			for (Player player : unruffPlayers) {
				if (unruffMap.get(player).getBulk().getInt() == etalon) {
					drawer.turnCardBeatsOn(table.getFromTimeVector(unruffMap.get(player)));
				}
			}

			// Tied players are highlighted, and AnotherCycleunruffCalculating restarts the draw
			// among them after the same delay.
			AnotherCycleunruffCalculating anotherCycleunruffCalculating = new AnotherCycleunruffCalculating(TimeConsts.DURAK_START_FROM_ME_ON_UNRUFF_CALCULATING_ACTION, etalon);
            actions.add(anotherCycleunruffCalculating);
            anotherCycleunruffCalculating.execute();
		}
    }

    /**
     * Starts the game from the draw winner, puts every card still listed in unruffCalculatingCards
     * back into the deck and shuffles it. Under chuukese, the deck is emptied both before and
     * after that.
     */
    public class ReturnUnruffCardsAction extends Action {
    	
    	private Player player;
    	
    	public ReturnUnruffCardsAction(int interval, Player player) {
			super(interval);
			this.player = player;
		}

		@Override
		public void actionAction() {
			if (getRule("chuukese")) {
	            while (table.getDeck().getNumberOfCards(true) > 0) {
	                table.getDeck().pop();
	            }
	        }
			
			startFromMe(player);
			for (Card card : unruffCalculatingCards) {
				table.getDeck().addCard(card);
			}
	        table.getDeck().shakeIt();
			
			if (getRule("chuukese")) {
	            while (table.getDeck().getNumberOfCards(true) > 0) {
	                table.getDeck().pop();
	            }
	        }
		}

		@Override
		public ReturnUnruffCardsAction copyForDelayedExecute() {
			return new ReturnUnruffCardsAction(interval, player);
		}
    }
    
    /**
     * Clears the highlights, flies every recorded draw card back to the deck and schedules
     * ReturnUnruffCardsAction for when they arrive. That action is not put into actions.
     */
    public class StartFromMeOnUnruffCalculating extends Action {

		private Player player;
    	
		public StartFromMeOnUnruffCalculating(int interval, Player player) {
			super(interval);
			this.player = player;
		}

		@Override
		public void actionAction() {
			
			drawer.clearBeatsCards();
			
        	for (Card card : unruffCalculatingCards) {
	            animator.addToAnimatedCards(new AnimatedCard(table.getFromTimeVector(card), coordsBox.getDeckCoords().get(0), coordsBox.getDeckCoords().get(1), TimeConsts.DURAK_RETURN_UNRUFF_CARDS_ACTION, true));
        	}
        	
        	ReturnUnruffCardsAction returnUnruffCardsAction = new ReturnUnruffCardsAction(TimeConsts.DURAK_RETURN_UNRUFF_CARDS_ACTION, player);
        	returnUnruffCardsAction.execute();
		}

		@Override
		public StartFromMeOnUnruffCalculating copyForDelayedExecute() {
			return new StartFromMeOnUnruffCalculating(interval, player);
		}
    }
    
    /**
     * Keeps only the players who tied on the given bulk. Every other player's card flies to the
     * deck and is removed from unruffCalculatingCards and unruffMap. The map is then replaced, so
     * the tied players each draw a fresh card.
     */
    public class AnotherCycleunruffCalculating extends Action {
		private int etalon;
		

		public AnotherCycleunruffCalculating(int interval, int etalon) {
			super(interval);
			this.etalon = etalon;
		}
		@Override
		public AnotherCycleunruffCalculating copyForDelayedExecute() {
			return new AnotherCycleunruffCalculating(interval, etalon);
		}
		
		@Override
		public void actionAction() {
			drawer.clearBeatsCards();
			
			List<Player> newUnruffPlayers = new ArrayList<Player>();
			
			for (Player player : unruffPlayers) {
				if (unruffMap.get(player).getBulk().getInt() == etalon) {
					newUnruffPlayers.add(player);
					continue;
				}
	            animator.addToAnimatedCards(table.getFromTimeVector(unruffMap.get(player)), new CardCoordinate(unruffMap.get(player), coordsBox.getDeckCoords().get(0), coordsBox.getDeckCoords().get(1)), TimeConsts.DURAK_START_FROM_ME_ON__ANOTHER_UNRUFF_CALCULATING_ACTION, true);
				unruffCalculatingCards.remove(unruffMap.get(player));
				unruffMap.remove(player); 
			}
			
			unruffPlayers = newUnruffPlayers;
			unruffMap = new HashMap<Player, Card>();
			
			calculateFirstUnruffAttacking(unruffPlayers);
		}
    }
    
    /**
     * Fires when a drawn card lands: records it, then deals the next draw card or evaluates the
     * round.
     */
    public class AnimateNewCardFromDeckOnUnruffTakeoverAsyncTask extends Action {
    	
    	private Card card;
    	
		public AnimateNewCardFromDeckOnUnruffTakeoverAsyncTask(int interval, Card card) {
			super(interval);
			this.card = card;
		}
		
		@Override
		protected void actionAction() {
			
			endGivingCardOnUnruffTakeover(card);
			
			calculateFirstUnruffAttacking(unruffPlayers);
		}
		
		@Override
		public AnimateNewCardFromDeckOnUnruffTakeoverAsyncTask copyForDelayedExecute() {
			return new AnimateNewCardFromDeckOnUnruffTakeoverAsyncTask(interval, card);
		}
    }
    
    /**
     * Delays endTakeover under the ruff rules.
     */
    public class RuffCardAsyncTask extends Action {
    	
		public RuffCardAsyncTask(int interval) {
			super(interval);
		}

		@Override
		protected void actionAction() {
			
			endTakeover();
		}
		
		@Override
		public RuffCardAsyncTask copyForDelayedExecute() {
			return new RuffCardAsyncTask(interval);
		}
    }
    
    /**
     * Fires when a dealt card lands: hands it over, then deals the next card, so the deal
     * continues until nobody qualifies.
     */
    public class AnimateNewCardFromDeckOnTakeoverAsyncTask extends Action {
    	
    	private Card card;
    	
		public AnimateNewCardFromDeckOnTakeoverAsyncTask(int interval, Card card) {
			super(interval);
			this.card = card;
		}
		
		@Override
		protected void actionAction() {
			
			endGivingCardOnTakeover(card);
			
			giveNextCardOnTakeover();
		}
		
		@Override
		public AnimateNewCardFromDeckOnTakeoverAsyncTask copyForDelayedExecute() {
			return new AnimateNewCardFromDeckOnTakeoverAsyncTask(interval, card);
		}
    }
    
    /**
     * Starts the search for the first attacker. The judge shows a card of the gamer's ruff suit,
     * beginning at bulk 2 under full_deck and 6 otherwise, or at 3 and 7 when the ruff card is
     * missing or has that bulk and double_ruff is off. Computers are asked whether they hold the
     * shown card, and the search then climbs one bulk per tick.
     */
    public void calculateFirstAttacking() {

        Suit ruffSuit;
        
		if (this.getRule("double_ruff")) {
		    ruffSuit = table.getPlayersRuffs().get(playersWheel.getGamer()).getSuit();
		}
		else {
	        ruffSuit = table.getRuffCard(playersWheel.getGamer()).getSuit();
		}
        
        if (this.getRule("full_deck")) {
            if ((table.getRuffCard(playersWheel.getGamer()) == null || table.getRuffCard(playersWheel.getGamer()).getBulk().getInt() == 2) && !this.getRule("double_ruff")) { 
            	cardShowedByJudge = new Card(ruffSuit, new Bulk(3));
            }
            else {
            	cardShowedByJudge = new Card(ruffSuit, new Bulk(2));
            }
        }
        else {
            if ((table.getRuffCard(playersWheel.getGamer()) == null || table.getRuffCard(playersWheel.getGamer()).getBulk().getInt() == 6) && !this.getRule("double_ruff")) { 
            	cardShowedByJudge = new Card(ruffSuit, new Bulk(7));
            }
            else {
            	cardShowedByJudge = new Card(ruffSuit, new Bulk(6));
            }
        }
        gamePhase = DurakGamePhaseEnum.CALCULATE_FIRST_ATTACKING;
        playersWheel.notifyCompsCalculateFirstAttackCard(cardShowedByJudge);
        
        CalculateFirstAttackingAsyncTask calculateFirstAttackingAsyncTask = new CalculateFirstAttackingAsyncTask(TimeConsts.DURAK_CALCULATE_FIRST_ATTACKING_ACTION);
        actions.add(calculateFirstAttackingAsyncTask);
        calculateFirstAttackingAsyncTask.execute();
    }
    
    /**
     * One search step. While the phase is still CALCULATE_FIRST_ATTACKING and no computer has
     * stopped the questioning, the shown bulk rises by one, skipping the bulk of the gamer's ruff
     * card. Past 14 the random arrow decides. For example, a shown 7 with a ruff card of bulk 8
     * jumps to 9, and a shown 14 gives 15 and a random start.
     */
    public class CalculateFirstAttackingAsyncTask extends Action {
    	
        @Override
        public CalculateFirstAttackingAsyncTask copyForDelayedExecute() {
    		return new CalculateFirstAttackingAsyncTask(interval);
    	}
    	
		public CalculateFirstAttackingAsyncTask(int interval) {
			super(interval);
		}
		@Override
		protected void actionAction() {
            
        	if (isCalculateFirstAttacking() && !compStopFirstAttackQuestioning) {
        		
        		int nowBulk = cardShowedByJudge.getBulk().getInt() + 1;
        		
        		if ((table.getRuffCard(playersWheel.getGamer()) != null) && (nowBulk == table.getRuffCard(playersWheel.getGamer()).getBulk().getInt())) {
        			nowBulk++;
        		}
        		
        		if (nowBulk > 14) {
        			startFromRandomPlayer();
        		} else {
        			
        			// The shown card takes the ruff card's suit when one is set under ruff,
        			// otherwise the suit of the gamer's own entry in the players' ruffs.
        			if (DurakGame.this.getRule("ruff") && table.getRuffCard(playersWheel.getGamer()) != null) {
        				cardShowedByJudge = new Card(table.getRuffCard(playersWheel.getGamer()).getSuit(), new Bulk(nowBulk));
        			}
        			else {
        				cardShowedByJudge = new Card(table.getPlayersRuffs().get(playersWheel.getGamer()).getSuit(), new Bulk(nowBulk));
        			}
                    playersWheel.notifyCompsCalculateFirstAttackCard(cardShowedByJudge);
        			
        			CalculateFirstAttackingAsyncTask calculateFirstAttackingAsyncTask = new CalculateFirstAttackingAsyncTask(interval);
        			actions.add(calculateFirstAttackingAsyncTask);
        			calculateFirstAttackingAsyncTask.execute();
        		}
        	}
		}
	}

    /**
     * Called when a computer answers the judge; the next search step then stops.
     */
    public void compStopFirstAttackQuestioning() {
        this.compStopFirstAttackQuestioning = true;
    }
    
    public void setFirstAttackingCard(Card card) {
        firstAttackingCard = card;
    }
    
    public void startFromRandomPlayer() {
        getDrawer().startDrawRandomArrow();
    }

    /**
     * Fixes the first attacker and starts play. It must come after dealing and ruff setup, since
     * startGame clears the table and switches the phase to GAME.
     */
    public void startFromMe(Player player) {
    	cardShowedByJudge = null;
    	
    	startTurnAnimation();
    	
    	playersWheel.setFirstAttacking(player);
        
		if (playersWheel.getGamer().isDefending() || !playersWheel.getGamer().isAttacking()) {
		}
        
        startGame();
    }
    
    public class StartGetCardsFromDeckAsyncTask extends Action {
    	
		public StartGetCardsFromDeckAsyncTask(int interval) {
			super(interval);
		}

		@Override
		public StartGetCardsFromDeckAsyncTask copyForDelayedExecute() {
			return new StartGetCardsFromDeckAsyncTask(interval);
		}

		@Override
		protected void actionAction() {getCardsFromDeck(); }
    }

    /**
     * One refill pass in the order attacker, other active players, defender. Each
     * giveCardsToPlayer call that returns true has started a refill whose callback calls this
     * method again, so every call serves the first player in that order who is still short. When
     * nobody is, the turn finishes through change_seats under mad_tea_party, or through
     * endNextTurn.
     */
    public void getCardsFromDeck() {
        gamePhase = DurakGamePhaseEnum.GET_CARDS;
        
        Player attackingPlayer = playersWheel.getAttacking();
        //сначала атакующий
        if (!attackingPlayer.isRelaxing()) {
            boolean giveCardsResult = giveCardsToPlayer(attackingPlayer);
            if (giveCardsResult) {
                return;
            }
        }        

        
        //потом все остальные   
        for (Player player : playersWheel.getPlayers()) {
            if (!player.isAttacking() && !player.isDefending() && !player.isRelaxing()) {
                
            	boolean giveCardsResult = giveCardsToPlayer(player);
                if (giveCardsResult) {
                    return;
                }
            }
        }
        
        //в конце обороняющийся
        Player defendingPlayer = playersWheel.getDefending();
        if (!defendingPlayer.isRelaxing()) {
            boolean giveCardsResult = giveCardsToPlayer(defendingPlayer);
            if (giveCardsResult) {
                return;
            }
        }
        
        if (this.getRule("mad_tea_party")) {        	
        	change_seats();
        	return;
        }
   
        
        gamePhase = DurakGamePhaseEnum.GAME;
        endNextTurn();
        return;
    }

	/**
	 * Collects the active players and their hands in the same order, then reorders the player
	 * list: 1000 random swaps under tea_party_random, or a one-step rotation. TIME turns [A, B, C]
	 * into [B, C, A] and UNTIME into [C, A, B]. Position i of the new order later receives the
	 * hand dumped from position i, so under TIME B gets A's hand.
	 */
	private void change_seats() {
		List<Hand> handsDump = new ArrayList<Hand>();
		List<Player> players = new ArrayList<Player>();
		for (Player player : playersWheel.getPlayers()) {
			if (!player.isRelaxing()) {
				handsDump.add(player.getHand());
				players.add(player);
			}
		}
        
		List<Player> players_original = new ArrayList<Player>();
        for (Player player : players) {
        	if (!player.isRelaxing()) {
        		players_original.add(player);
        	}
        }
        Random random = new Random();
        
        if (getRule("tea_party_random")) {
        	int playerFrom;
        	int playerTo;
        	
        	for (int i = 0; i < 1000; i++) {
        		playerFrom = random.nextInt(players.size());
        		playerTo = random.nextInt(players.size());

        		Player bufPlayer = players.get(playerTo);
        		
        		players.set(playerTo, players.get(playerFrom));
        		players.set(playerFrom, bufPlayer);
        	}
        }
        else {
            DurakGameDirectionEnum actualDirection;
            
            if (direction == DurakGameDirectionEnum.RANDOM) {
                // RANDOM is resolved each time to TIME or UNTIME by index, which relies on those
                // two being the first constants of the enum.
                actualDirection = DurakGameDirectionEnum.values()[random.nextInt(2)];
            }
            else {
            	actualDirection = direction;
            }
            
            if (actualDirection == DurakGameDirectionEnum.TIME) {
                Player bufPlayer = players.get(0);
                for (int i = 0; i < players.size() - 1; i++) {
                	players.set(i, players.get(i+1));
                }
                players.set(players.size()-1, bufPlayer);
            }
            else {
                if (actualDirection == DurakGameDirectionEnum.UNTIME) {
                    Player bufPlayer = players.get(players.size()-1);
                    for (int i = players.size()-1; i > 0; i--) {
                    	players.set(i, players.get(i-1));
                    }
                    players.set(0, bufPlayer);
                }
            }
        }
        
        sendCardsInMadParty(players, players_original, handsDump);
    }

	/**
	 * Plays the hand swap as animations only; AnimateMadPartyAsyncTask performs the real swap when
	 * they finish. The new order says who receives each hand. The hand shown in coordsBox flies to
	 * the receiver of the last dumped hand, and the cards of the gamer's new source fly to the
	 * user hand line. The remaining active opponents' cards fly to their receivers' seats.
	 */
	private void sendCardsInMadParty(List<Player> players, List<Player> playersOriginal, List<Hand> handsDump) {
		gamePhase = DurakGamePhaseEnum.MAD_TEA_PARTY;
		
		List<Integer> playerCardCoords;
		List<Integer> opponentCardCoords;
		
		int playerTo;
		int playerFrom; 
		
		//моя карта уходит кому-то
		playerTo = playersWheel.getPlayers().indexOf(players.get(players.size()-1));
		// No animation runs when the receiver is the last player on the wheel.
		if (playerTo != playersWheel.getPlayers().size()-1) {
			for (CardCoordinate cardCoordinate : coordsBox.getCardsCoords()) {

				opponentCardCoords = coordsBox.getXandYforOpponentCard(coordsBox.getCardsCoords().indexOf(cardCoordinate), coordsBox.getCardsCoords().size(), playerTo);

				table.addCard(cardCoordinate);
				animator.addToAnimatedCards(cardCoordinate, new CardCoordinate(cardCoordinate.getCard(), opponentCardCoords.get(0), opponentCardCoords.get(1)), TimeConsts.DURAK_ANIMATE_MAD_PARTY_ANIMATION, true);
			}
		}

		//мне приходят карты
		playerFrom = playersWheel.getPlayers().indexOf(playersOriginal.get(players.indexOf(playersWheel.getGamer())));
		if (playerFrom != playersWheel.getPlayers().size()-1) {
			for (Card card : playersWheel.getPlayers().get(playerFrom).getCards()) {

				opponentCardCoords = coordsBox.getXandYforOpponentCard(playersWheel.getPlayers().get(playerFrom).getCards().indexOf(card), playersWheel.getPlayers().get(playerFrom).getCards().size(), playerFrom);
				CardCoordinate cardCoordinate = new CardCoordinate(card, opponentCardCoords.get(0), opponentCardCoords.get(1));
				table.addCard(cardCoordinate);

				animator.addToAnimatedCards(cardCoordinate, new CardCoordinate(card, coordsBox.getXForGamerCard(playersWheel.getPlayers().get(playerFrom).getCards().indexOf(card), playersWheel.getPlayers().get(playerFrom).getCards().size()), coordsBox.getUserHandLine()), TimeConsts.DURAK_ANIMATE_MAD_PARTY_ANIMATION, false);
			}
		}
		
		//другие карты уходят кому-то
		for (Player player : playersWheel.getOpponents()) {

			if (playersWheel.getPlayers().indexOf(player) != playersWheel.getPlayers().indexOf(playersOriginal.get(players.indexOf(playersWheel.getGamer())))) {
				if (!player.isRelaxing()) {
					playerTo = playersWheel.getOpponents().indexOf(players.get(playersOriginal.indexOf(player)));
					
					Log.d("cardello_hands_players", String.valueOf(playersWheel.getOpponents().indexOf(player)) + " " + String.valueOf(playerTo));

					opponentCardCoords = coordsBox.getXandYforOpponent(playerTo);
					
					for (Card card : player.getCards()) {

						playerCardCoords = coordsBox.getXandYforOpponentCard(player.getCards().indexOf(card), player.getCards().size(), playersWheel.getOpponents().indexOf(player));
						opponentCardCoords = coordsBox.getXandYforOpponentCard(player.getCards().indexOf(card), player.getCards().size(), playerTo);
						
						CardCoordinate cardCoordinate = new CardCoordinate(card, playerCardCoords.get(0), playerCardCoords.get(1));
						table.addCard(cardCoordinate);
						// These flights are 100 ms shorter than the task delay, so they land
						// before the hands are actually swapped.
						animator.addToAnimatedCards(cardCoordinate, new CardCoordinate(card, opponentCardCoords.get(0), opponentCardCoords.get(1)), TimeConsts.DURAK_ANIMATE_MAD_PARTY_ACTION - 100, false);
					}
				}
			}
		}
                
        AnimateMadPartyAsyncTask animateMadPartyAsyncTask = new AnimateMadPartyAsyncTask(TimeConsts.DURAK_ANIMATE_MAD_PARTY_ACTION, playersOriginal, players, handsDump);
        actions.add(animateMadPartyAsyncTask);
        animateMadPartyAsyncTask.execute();
	}

    /**
     * Performs the mad tea party swap: every opponent says its line, each reordered player gets
     * the hand dumped at the same position, and the gamer's card coordinates are rebuilt while
     * gamer-card drawing is paused. The turn then finishes through endNextTurn.
     */
    public class AnimateMadPartyAsyncTask extends Action {
    	private List<Player> players_original;
		private List<Player> players;
		private List<Hand> handsDump;
		
		public AnimateMadPartyAsyncTask(int interval, List<Player> players_original, List<Player> players, List<Hand> handsDump) {
			super(interval);
			this.players_original = players_original;
			this.players = players;
			this.handsDump = handsDump;
		}
		@Override
		public AnimateMadPartyAsyncTask copyForDelayedExecute() {
			return new AnimateMadPartyAsyncTask(interval, players_original, players, handsDump);
		}
		
		@Override
		protected void actionAction() {
            for (Player player : playersWheel.getOpponents()) {
            	((Dumb)player).sayByEnum(SayActionEnum.MAD_TEA_PARTY);
            }
			
            for (int i = 0; i < handsDump.size(); i++) {
            	players.get(i).setHand(handsDump.get(i));
			}
	        
	        drawer.dontDrawGamerCards();
			coordsBox.clearCardCoords();
			for (Card card : playersWheel.getGamer().getHand().getCards()) {
				coordsBox.addCard(new CardCoordinate(card, 0, coordsBox.getUserHandLine()));
			}
			coordsBox.reorderUserHand();
			drawer.continueDrawGamerCards();
			
            gamePhase = DurakGamePhaseEnum.GAME;
            endNextTurn();
		}
	}
    
    
    /**
     * Takes one card from the deck and flies it to the computer's seat; the card joins the hand
     * after DURAK_ANIMATE_TAKED_FROM_DECK_CARD_ACTION. An empty deck, with pop returning null,
     * does nothing.
     */
    public void sendCardToComputer(Player player) {
        
        Card takedCard = table.getDeck().pop();
        
        if (takedCard == null) {
            return;
        }

        List<Integer> xAndYForOpponent = coordsBox.getXandYforOpponent(playersWheel.getPlayers().indexOf(player));
        CardCoordinate cardCoordinate = (new CardCoordinate(takedCard, coordsBox.getDeckCoords().get(0), coordsBox.getDeckCoords().get(1)));
        table.addCard(cardCoordinate);
        animator.addToAnimatedCards(new AnimatedCard(cardCoordinate, xAndYForOpponent.get(0), xAndYForOpponent.get(1), TimeConsts.DURAK_SEND_CARD_TO_COMPUTER_ANIMATION, true)); 
        
        AnimateTakedFromDeckCardAsyncTask animateTakedFromDeckCardAsyncTask = new AnimateTakedFromDeckCardAsyncTask(TimeConsts.DURAK_ANIMATE_TAKED_FROM_DECK_CARD_ACTION, takedCard, player);
        actions.add(animateTakedFromDeckCardAsyncTask);
        animateTakedFromDeckCardAsyncTask.execute();
    }
    
    public class AnimateTakedFromDeckCardAsyncTask extends Action {
        
    	private Card card;
        private Player player;

		public AnimateTakedFromDeckCardAsyncTask(int interval, Card card, Player player) {
			super(interval);
			this.card = card;
			this.player = player;
		}

		@Override
		public AnimateTakedFromDeckCardAsyncTask copyForDelayedExecute() {
    		return new AnimateTakedFromDeckCardAsyncTask(interval, card, player);
		}

		@Override
		protected void actionAction() {
            player.takesCard(card);
            if (player.isComputer()) {
                // One take in ten, on average, makes the computer say IM_TAKE_CARD.
                if (new Random().nextInt(10) == 0) {
                    ((Dumb)player).sayByEnum(SayActionEnum.IM_TAKE_CARD);
                }
            }
		}
	}
    
    /**
     * Refills one computer card by card. It keeps scheduling itself while the hand is below
     * maxCardsInHand and the deck has cards, then hands control back. For example, 3 cards with a
     * limit of 6 and a full deck give three sends, and the fourth tick hands back. The
     * continueGame field is copied when the first task is created, so later changes to the game's
     * flag do not affect this chain.
     */
    public class SendCardToComputerAsyncTask extends Action {
    	
        private Player player;
        private boolean continueGame;
        

		@Override
		public SendCardToComputerAsyncTask copyForDelayedExecute() {
    		return new SendCardToComputerAsyncTask(interval, player, continueGame);
		}
		
		public SendCardToComputerAsyncTask(int interval, Player player, boolean continueGame) {
			super(interval);
			this.player = player;
			this.continueGame = continueGame;
		}
		
		@Override
		protected void actionAction() {
		    if ((player.getCardsNumber() < maxCardsInHand) && !table.getDeck().isEmpty()) {
		        sendCardToComputer(player);
		        
		    	SendCardToComputerAsyncTask sendCardToComputerAsyncTask = new SendCardToComputerAsyncTask(TimeConsts.DURAK_SEND_CARD_TO_COMPUTER_ACTION, player, continueGame);
		    	actions.add(sendCardToComputerAsyncTask);
		    	sendCardToComputerAsyncTask.execute();
		    }
		    else {
            	// A mid-turn refill resumes play through continueGame; a refill between turns goes
            	// on to the next player through getCardsFromDeck.
            	if (continueGame) {
            		continueGame();
            	}
            	else {
                    getCardsFromDeck();
            	}
		    }
		}
	}

    /**
     * Resumes a turn after a mid-turn refill: back to GAME, attackers alerted with no specific
     * card, the defender re-notified or the turn ended, and the saved next-turn copies replayed.
     * actionsCopy must have been filled before, as attack and beat do.
     */
    public void continueGame() {
    	gamePhase = DurakGamePhaseEnum.GAME;
    	
    	continueGame = false;
    	
		playersWheel.notifyAttackings(null);
		
		notifyNewDefender();
		
    	for (int i = 0; i < actionsCopy.size(); i++) {
    		actions.add(actionsCopy.get(i));
    		actionsCopy.get(i).execute();
		}
    }

    /**
     * Gives the next deck card straight to the player without animation, and throws when the deck
     * is empty.
     */
    public CardCoordinate takeNewCard(Player player) {
        if (!table.getDeck().isEmpty())
        {
            Card card = table.getDeck().pop();
                        
            CardCoordinate cardCoord = player.takesCard(card);
            
            return cardCoord;
        }
        else
        {
            throw new RuntimeException("No cards left in deck for gamer");
        }
    }

    
    /**
     * Returns true when a refill for the player has started, so getCardsFromDeck stops and waits.
     * A player qualifies while below maxCardsInHand with a non-empty deck; under empty, only with
     * an empty hand. A computer gets a chain of SendCardToComputerAsyncTask. The gamer is allowed
     * to take cards and the deck is highlighted. scene must already exist, which endTakeover
     * ensures.
     */
    private boolean giveCardsToPlayer(Player player) {
        boolean result = true;
        
        if (player.isComputer()) {
            if ((player.getCardsNumber() < maxCardsInHand) && !table.getDeck().isEmpty() && (!this.getRule("empty") || ((this.getRule("empty") && (player.getCardsNumber() == 0))))) {

            	SendCardToComputerAsyncTask sendCardToComputerAsyncTask = new SendCardToComputerAsyncTask(TimeConsts.DURAK_SEND_CARD_TO_COMPUTER_ACTION, player, continueGame);
            	actions.add(sendCardToComputerAsyncTask);
            	sendCardToComputerAsyncTask.execute();
            	
            	scene.refreshLastCardFromDeck();
                return result;
            }
        }
        else {
            if ((playersWheel.getGamer().getHand().getCardsNumber() < maxCardsInHand) && !table.getDeck().isEmpty()&& (!this.getRule("empty") || ((this.getRule("empty") && (player.getCardsNumber() == 0))))) {
                
                player.mayTakeCard(true);

                drawer.turnDeckBeatOn();

            	scene.refreshLastCardFromDeck();
                return result;
            }
        }

        return false;
    }
    
    public void showTravel(Card card, Player player) {
        travelCard = card;
        travelPlayer = player;
    }
    
    /**
     * Passes defence to the next player. Under transfer_ruff_stop, a transferred card of the old
     * defender's ruff suit blocks further transfers this turn. The table limit is then capped to
     * the new defender's hand size.
     */
    public void transfer(Card card) {
        Player oldDefending = playersWheel.getDefending();
            
        playersWheel.transfer();
            
        if (this.getRule("transfer_ruff_stop")) {
            if (card.getSuit().equals(table.getRuffCard(oldDefending).getSuit())) {
                stopTransfer = true;
            }
        }
            
        if (playersWheel.getDefending().getCardsNumber() < maxCardsInHand)
        {
            table.setMaxCards(playersWheel.getDefending().getCardsNumber());
        }
    }
    
    /**
     * With every attack covered, the turn may end through endTurnRequest; otherwise the defender
     * is notified once per uncovered card.
     */
    public void notifyNewDefender() {

        if (table.getUncovered().size() == 0) {
        	 endTurnRequest();
        }

        else {
            for (int i=0; i < table.getUncovered().size(); i++) {
                playersWheel.notifyDefender(table.getUncovered().get(i));
            }
        }
    }
    
    public boolean isJudgeTelling() {
        return judgeTelling;
    }
    public boolean judgeTelling;
    public String judgeWords;

    public String getJudgeWords() {
        return judgeWords;
    }
    
    /**
     * Shows the judge's text and cancels any pending stop. MULTIPLE_ATTACK gets no new stop timer,
     * so it stays until another say or judgeStopTalking. The stop timer is not added to actions,
     * so stopAllActions leaves it running.
     */
    public void judgeSay(JudgeSayEnum sayEnum) {
        judgeTelling = true;
        judgeWords = translateJudgeSayEnum(sayEnum);
        
        if (stopTalkingJudgeAction != null) {
        	stopTalkingJudgeAction.cancelTask();
        }
        
        if (!sayEnum.equals(JudgeSayEnum.MULTIPLE_ATTACK)) {
            stopTalkingJudgeAction = new StopTalkingJudgeAction(TimeConsts.DURAK_STOP_TALKING_JUDGE_ACTION);
            stopTalkingJudgeAction.execute();
        }
    }
    
    /**
     * Same as the enum form, but every free-text message always gets a stop timer.
     */
    public void judgeSay(String say) {
        judgeTelling = true;
        judgeWords = say;
        
        if (stopTalkingJudgeAction != null) {
        	stopTalkingJudgeAction.cancelTask();
        }
        
        stopTalkingJudgeAction = new StopTalkingJudgeAction(TimeConsts.DURAK_STOP_TALKING_JUDGE_ACTION);
        stopTalkingJudgeAction.execute();
    }
    
    public class StopTalkingJudgeAction extends Action {
        
        public StopTalkingJudgeAction(int interval) {
        	super(interval);
        }
        
        @Override
        public StopTalkingJudgeAction copyForDelayedExecute() {
    		return new StopTalkingJudgeAction(interval);
		}
        
		public void actionAction() {judgeStopTalking(); }
    }
    
    
    
	/**
	 * Every opponent must be a Dumb, or the cast fails.
	 */
	public void stopAllOpponentsActions() {
		for (Player player : playersWheel.getOpponents()) {
			((Dumb)player).stopDefferedActions();
		}
	}
	
	/**
	 * Cancels every action in the list and then replaces the list, so anything still holding the
	 * old list no longer affects the new one. Tasks never added to actions, such as judge timers,
	 * TakeCardsAction, DrawGameAction or the unruff return, keep running.
	 */
	public void stopAllActions() {
		
		for (Action action : actions) {
			action.cancelTask();
		}
		
		actions = new ArrayList<Action>();
		
		System.gc();
		
		stopAllOpponentsActions();
	}    
    

    public void judgeStopTalking() {
        judgeTelling = false;
        stopTalkingJudgeAction = null;
    }
    
    public void alreadyPoker() {
        alreadyPoker = true;
    }    

    /**
     * Maps TAKE_CARDS and MULTIPLE_ATTACK to their string resources.
     */
    public String translateJudgeSayEnum(JudgeSayEnum sayEnum) {
        return (sayEnum == JudgeSayEnum.TAKE_CARDS) ? this.context.getResources().getString(R.string.judge_take_cards) : 
                                    ((sayEnum == JudgeSayEnum.MULTIPLE_ATTACK) ? this.context.getResources().getString(R.string.judge_multiple_attack) : 
                                                                    null);
    }    

    public void setGamePhase(DurakGamePhaseEnum phaseEnum) {
        gamePhase = phaseEnum;
    }
    
    public Table getTable() {
        return table;
    }
    
    public Judge getJudge() {
        return judge;
    }
    
    public PlayersWheel getPlayersWheel() {
        return playersWheel;
    }
    
    public ReadyMonitor getReadyMonitor() {
        return readyMonitor;
    }
    
    public Drawer getDrawer() {
        return drawer;
    }

    public Animator getAnimator() {
        return animator;
    }

    public DurakGamePhaseEnum getPhase() {
        return gamePhase;
    }
    
    public boolean isPreGame() {
        return gamePhase == DurakGamePhaseEnum.PRE_GAME;
    }
    
    public boolean isCalculateFirstAttacking() {
        return gamePhase == DurakGamePhaseEnum.CALCULATE_FIRST_ATTACKING;
    }
    
    public boolean isGame() {
        return gamePhase == DurakGamePhaseEnum.GAME;
    }
    
    public boolean isTakeCardsGamePhase() {
        return gamePhase == DurakGamePhaseEnum.GET_CARDS;
    }
    
    public boolean isMadTeaParty() {
        return gamePhase == DurakGamePhaseEnum.MAD_TEA_PARTY;
    }
    
    public boolean isGameOver() {
        return gamePhase == DurakGamePhaseEnum.GAME_OVER;
    }
    
    public boolean isResultsTable() {
        return gamePhase == DurakGamePhaseEnum.RESULTS_TABLE;
    }

    public boolean isCalculateUnruffFirstAttacking() {
        return gamePhase == DurakGamePhaseEnum.CALCULATE_UNRUFF_FIRST_ATTACKING;
    }    
    
    public Card getCardShowedByJudge() {
        return cardShowedByJudge;
    }
    
    /**
     * Unboxes the stored Boolean, so a key that prepareRules never put throws a
     * NullPointerException.
     */
    public boolean getRule(String ruleName) {
        return rules.get(ruleName);
    }
    
    public boolean isCardsGoesToDeck() {
        return cardsGoesToDeck;
    }
    
    public boolean isStopTeeter() {
        return stopTeeter;
    }
    
    public boolean isStopTransfer() {
        return stopTransfer;
    }
    
    public boolean isAlreadyPoker() {
        return alreadyPoker;
    }
    
    public boolean isContinueGame() {
        return continueGame;
    }
    
    public int getMaxCardsInHand() {
        return maxCardsInHand;
    }
    
    public void setTrueDefender(Player player) {
        trueDefender = player;
    }
    
    public boolean isGamerWins() {
        return gamerWins;
    }
    
    public boolean isGamerEnds() {
        return gamerEnds;
    }
    
    public Context getContext() {
        return context;
    }
    
    public MoneyCollector getMoneyCollector() {
        return moneyCollector;
    }
    
    public DurakStatistics getDurakStatistics() {
        return statistics;
    }
    
    public DurakStatistics getGlobalStatistics() {
        return globalStatistics;
    }
    
    public List<String> getRulesList() {
        return rulesList;
    }
    public void setController(InputController inputController) {
        this.inputController = inputController;
    }
    
    public InputController getController() {
        return inputController;
    }

    public boolean isStartTurnAnimation() {
        return startTurnAnimation;
    }

    public long getStartTurnAnimationTime() {
        return startTurnAnimationTime;
    }

    public JudgeSayTakeCardsAction getJudgeSayTakeCardsAction() {
        return judgeSayTakeCardsAction;
    }
    
    public ArrayList<String> getRulesStrings() {
        return rulesStrings;
    }
	
	public boolean isGameDrawed() {
   		return gameDrawed;
   	}
	
	public void thisIsTranfer() {
		thisIsTranfer = true;
	}

	/**
	 * Milliseconds since updateLastTurn, or since construction when it was never called.
	 */
	public int lastTurnInterval() {
		return (int) (System.currentTimeMillis() - lastTurn);
	}
	
	/**
	 * Makes a random opponent comment on a long wait. The interval is compared with HEAVY_PAUSE,
	 * MEDIUM_PAUSE and LIGHT_PAUSE, strictly greater in each case, and the first limit exceeded
	 * picks the line. It returns false when the interval is at or below LIGHT_PAUSE.
	 */
	public boolean tryPauseSay(int interval) {
		boolean result = false;
	    
	    if (interval > TimeConsts.LIGHT_PAUSE) { 
	    	if (interval > TimeConsts.MEDIUM_PAUSE) { 
	    		if (interval > TimeConsts.HEAVY_PAUSE) { 
	    	    	((Dumb)playersWheel.getOpponents().get(new Random().nextInt(playersWheel.getOpponents().size()))).sayByEnum(SayActionEnum.HEAVY_PAUSE);
	    	    	result = true;
	    		}
	    		else { 
	    	    	((Dumb)playersWheel.getOpponents().get(new Random().nextInt(playersWheel.getOpponents().size()))).sayByEnum(SayActionEnum.MEDIUM_PAUSE);
	    	    	result = true;
	    		}
	    	}
	    	else { 
		    	((Dumb)playersWheel.getOpponents().get(new Random().nextInt(playersWheel.getOpponents().size()))).sayByEnum(SayActionEnum.LIGHT_PAUSE);
		    	result = true;
	    	}
	    }
	    
	    return result;
	}
			
	/**
	 * Cancels every known timer and every listed action without replacing the list.
	 */
	public void cancelFinalTask() {
		if (letsPlayAgainAction != null) {
			letsPlayAgainAction.cancelTask();
		}
		if (comeAttackAction != null) {
        	comeAttackAction.cancelTask();
        }
        if (comeDefenceAction != null) {
        	comeDefenceAction.cancelTask();
        }
        
        if (stopStartTurnAnimationAction != null) {
        	stopStartTurnAnimationAction.cancelTask();
        }
        if (judgeSayTakeCardsAction != null) {
        	judgeSayTakeCardsAction.cancelTask();
        }
        
        for (Action action : actions) {
			if (action != null) {
				action.cancelTask();
			}
		}
	}

	/**
	 * Actions that stopAllActions cancels. The tasks that advance the game are added here before
	 * execute, so a new turn can cancel them.
	 */
	public List<Action> actions;
	/**
	 * Shows the results table, saves statistics and then settles rewards: on a gamer win, one coin
	 * outside simple mode and one life back. It then reloads global statistics and ends the
	 * results animation.
	 */
	public class ResultsTableAsyncTask extends Action {
		
		
		public ResultsTableAsyncTask(int interval) {
			super(interval);
		}

		@Override
		public ResultsTableAsyncTask copyForDelayedExecute() {
			return new ResultsTableAsyncTask(interval);
		}
		
		@Override
		protected void actionAction() {
			                // выводим табличку "заканчиваем?"
            showResultsTable();
            
            dbLink.updateDurakStatistics(statistics, ((DurakGameActivity)context).isSimple());
            
            if (gamerWins) {
            	if (!((DurakGameActivity)context).isSimple()) {
                    dbLink.addCoin();
            	}
                
                dbLink.addGameLife(GameEnum.DURAK);
            	
            	getDrawer().durakGameDialog.setGameLifes(dbLink.getGameLifes(GameEnum.DURAK));
            }

            
            globalStatistics = DurakStatistics.getDbStatistics(DurakGame.this);
            
            animator.resultsTableAnimationOFF();
		}
	}
    
	/**
	 * Kept in a field and in actions, so nextTurn, endGame and cancelFinalTask can all cancel it.
	 */
	public void startComeAttackAction() {
        comeAttackAction = new ComeAttackAction(TimeConsts.DURAK_COME_ATTACK_ACTION, this);
        actions.add(comeAttackAction);        
        comeAttackAction.execute();
	}
	
	public void startComeDefenceAction() {
		comeDefenceAction = new ComeDefenceAction(TimeConsts.DURAK_COME_DEFENCE_ACTION, this);
		actions.add(comeDefenceAction);
		comeDefenceAction.execute();
	}
	
	public ComeAttackAction comeAttackAction;
	public ComeDefenceAction comeDefenceAction;
	
	public void updateLastTurn() {
		lastTurn = System.currentTimeMillis();		
	}
	
	public void compsSayLoseCard() {
		getRandomOpponent().sayByEnum(SayActionEnum.LOSE_CARD);
	}

	public void looksLikeDraw() {
    	getRandomOpponent().sayByEnum(SayActionEnum.LOOKS_LIKE_DRAW);
    	drawGame();		
	}

	/**
	 * Returns every card of the highest bulk among the candidates. Under boring_judge, the
	 * candidates are first narrowed to the ruff suit, or under japanese to the suit string used
	 * for the fixed ruff card in endTakeover; if none match, all incoming cards count. Under
	 * ace_not_ruff, bulk 14 never sets the maximum. For example, 9, 14 and 9 give both nines. An
	 * empty list, or one of aces only under ace_not_ruff, gives an empty result.
	 */
	public List<Card> detectStrongestCard(Player player, List<Card> incomingCards) {
		
		List<Card> result = new ArrayList<Card>();
		List<Card> cardsForDetect = new ArrayList<Card>();
		
		if (getRule("boring_judge")){
			
			if ((getRule("ruff") || getRule("double_ruff")) && (!getRule("japanese") || getRule("japanese_ruff"))) {
				for (Card card : incomingCards) {
					if (card.getSuitString().equals(table.getRuffCard(player).getSuitString())) {
						cardsForDetect.add(card);
					}
				}
			}
			else {
				if ((getRule("ruff") || getRule("double_ruff")) && getRule("japanese")) {
					for (Card card : incomingCards) {
						if (card.getSuitString().equals("d")) {
							cardsForDetect.add(card);
						}
					}
				}
			}
		}
		
		if (cardsForDetect.size() == 0) {
			cardsForDetect = incomingCards;
		}
		
		int etalonBulk = 0; 

		for (Card card : cardsForDetect) {
			if (card.getBulk().getInt() > etalonBulk) {
				if (!(getRule("ace_not_ruff") && card.getBulk().getInt() == 14)) {
					etalonBulk = card.getBulk().getInt();
				}
			}
		}
			
		for (Card card : cardsForDetect) {
			if (card.getBulk().getInt() == etalonBulk) {
				result.add(card);
			}
		}
			
		return result;
	}
	
	/**
	 * Adds whole groups of strongest cards until at least three are collected, so ties can give
	 * more. For example, two tied at the top and then two more tied give four. It stops early once
	 * detectStrongestCard returns nothing.
	 */
	public List<Card> detectThreeStrongestCards(Player player) {
		List<Card> result = new ArrayList<Card>();
		
		while (result.size() < 3) {
			List<Card> handCopy = new ArrayList<Card>();
			for (Card card : player.getCards()) {
				if (!result.contains(card)) {
					handCopy.add(card);
				}
			}
			List<Card> strongestCards = detectStrongestCard(player, handCopy); 
			// nothing left to pick from
			if (strongestCards.isEmpty()) {
				break;
			}
			for (Card card : strongestCards) {
				result.add(card);
			}
		}
		return result;
	}
	
	public void dontAmerican() {
		dontAmerican = true;
	}

	/**
	 * Puts every known rule as false, then sets each given name to true. Names not in the list are
	 * added as well, and rulesList keeps the given list even when it is null.
	 */
	private void prepareRules(List<String> rulez) {
		rules.put("full_deck", false);
	   	rules.put("chipping", false);
		rules.put("doublen", false);
		rules.put("big", false);
		rules.put("ruff", false);
		rules.put("ace_not_ruff", false);
		rules.put("six_beats_ace", false);
		rules.put("no_suit", false);
		rules.put("double_ruff", false);
		rules.put("japanese", false);
		rules.put("japanese_ruff", false);
		rules.put("teeter", false);
		rules.put("teeter_order", false);
		rules.put("pairs", false);
		rules.put("triple", false);
		rules.put("transfer", false);
		rules.put("transfer_ruff_stop", false);
		rules.put("transfer_travel", false);
		rules.put("beat_transfer", false);
		rules.put("part_transfer", false);
		rules.put("armenian", false);
		rules.put("second_try", false);
		rules.put("poker", false);
		rules.put("albanian", false);
		rules.put("boring", false);
		rules.put("boring_judge", false);
		rules.put("gentle", false);
		rules.put("american", false);
		rules.put("empty", false);
		rules.put("empty_async", false);
		rules.put("full", false);
		rules.put("chuukese", false);
		rules.put("arithmetic", false);
		rules.put("heap", false);
		rules.put("mad_tea_party", false);
	    rules.put("tea_party_random", false);

        rules.put("any_attack", false);
        rules.put("stop_pickled", false);
        rules.put("any_defence", false);
        rules.put("defence_order", false);
		
	    if (rulez != null) {
		    for (String ruleName : rulez) {
		    		rules.put(ruleName, true);
		    }
	    }
	    
	    rulesList = rulez;
	}

	/**
	 * Loads the stored count only while the cached value is 0. A gamer win counts the current
	 * game. For example, 10 stored with gameNum 3 gives 6 after a win and 7 otherwise.
	 */
	public int getWinsBeforeLottery() {
		if (winsBeforeLottery == 0) {
			winsBeforeLottery = dbLink.getWinsBeforeLottery(GameEnum.DURAK);
		}
		
		return isGamerWins() ? winsBeforeLottery - (gameNum+1) : winsBeforeLottery - gameNum;
	}
	
	public int getGameNumForNextGame() {
		return isGamerWins() ? gameNum + 1 : gameNum;
	}

    public class ReturnTravelCardAction extends Action {
        
    	private Card card;
    	private Player player;
        
    	
    	@Override
    	public ReturnTravelCardAction copyForDelayedExecute() {
    		return new ReturnTravelCardAction(card, player, interval);
    	}
    	
    	
        public ReturnTravelCardAction(Card card, Player player, int interval) {
        	super(interval);
            this.card = card;
            this.player = player;
        }
        
        @Override
        public void actionAction() {
            player.takesCard(card);
        }
    }
    


	/**
	 * Each firing tries a pause remark for the current interval and otherwise has a random
	 * opponent say COME_TAKE_CARDS.
	 */
	public class JudgeSayTakeCardsAction extends Action {
		
	    public JudgeSayTakeCardsAction (int interval) {
	    	super(interval);
		}

		@Override
		public JudgeSayTakeCardsAction copyForDelayedExecute() {
			return new JudgeSayTakeCardsAction(interval);
		}

		public void actionAction() {
	            if (!tryPauseSay(interval)) {
	        ((Dumb)playersWheel.getOpponents().get(new Random().nextInt(playersWheel.getOpponents().size()))).sayByEnum(SayActionEnum.COME_TAKE_CARDS);
	            }
	            // Schedules itself again with a longer interval each time: d, then d + c, then d +
	            // 2c, where c is DURAK_JUDGE_SAYS_TAKE_CARDS_ACTION. The growing interval also
	            // makes tryPauseSay choose heavier pause lines. The task is not added to actions,
	            // so stopAllActions does not cancel it; turnDeckBeatOff and cancelFinalTask do.
	            judgeSayTakeCardsAction = new JudgeSayTakeCardsAction(interval + TimeConsts.DURAK_JUDGE_SAYS_TAKE_CARDS_ACTION);
	            judgeSayTakeCardsAction.execute();
	    }
	}

	/**
	 * Fires when the chipped cards reach the deck: gathers every attack card and every beating
	 * card, merges them into the deck through the table, clears the table and starts refilling
	 * hands.
	 */
	public class FinishChippingAsyncTask extends Action {

		public FinishChippingAsyncTask(int interval) {
			super(interval);
		}

		@Override
		public FinishChippingAsyncTask copyForDelayedExecute() {
			return new FinishChippingAsyncTask(interval);
		}

		@Override
		protected void actionAction() {

	        List<Card> cardsToAdd = new ArrayList<Card>();
	        
	        for (Zwei zwei : table.getZweis()) {
	            cardsToAdd.add(zwei.getAttackCard());
	            if (zwei.isBeated()) {
	                cardsToAdd.add(zwei.getDefenceCard());
	            }
	        }
	        
	        table.addChippedCardsAndshakeWithoutRuffs(cardsToAdd);
	        
	        cardsGoesToDeck = false;
	        
	        table.clearTable();

	        getCardsFromDeck();
		}
	}

	/**
	 * Ends a turn after a delay. Under empty_async or full, while a refill is running in
	 * GET_CARDS, it removes the first NextTurnAsyncTask from actions and schedules a fresh copy
	 * with the same interval, retrying until the refill is done.
	 */
	public class NextTurnAsyncTask extends Action {
        public NextTurnAsyncTask(int interval) {
        	super(interval);
        }
        
        @Override
        public NextTurnAsyncTask copyForDelayedExecute() {
			return new NextTurnAsyncTask(interval);
		}
    
	@Override
    protected void actionAction() {
	        if ((DurakGame.this.getRule("empty_async") || DurakGame.this.getRule("full")) && (gamePhase == DurakGamePhaseEnum.GET_CARDS)) {
	        	
	        	for (int i = 0; i < actions.size(); i++) {
	        		if (actions.get(i).getClass().equals(NextTurnAsyncTask.class)) {
	        			actions.remove(actions.get(i));
	        			break;
	        		}
	        	}
	        	
	        	NextTurnAsyncTask newNextTurnasynctask = copyForDelayedExecute();
	        	actions.add(newNextTurnasynctask);
	        	newNextTurnasynctask.execute();
	        }
	        else {
	            nextTurn(false);
	        }
	    }
    }
    
	/**
	 * Puts every table card into the gamer's hand, reordering the hand after each one, and then
	 * ends the turn as taken.
	 */
	public class TakeCardsAction extends Action {
		
		
		public TakeCardsAction(int interval) {
			super(interval);
		}

		@Override
		public void actionAction() {

            for (Zwei zwei : table.getZweis()) {
                playersWheel.getGamer().takesCard(zwei.getAttackCard());
                coordsBox.reorderUserHand();
                if (zwei.isBeated()) {
                    playersWheel.getGamer().takesCard(zwei.getDefenceCard());
                    coordsBox.reorderUserHand();
                }
            }
            
            nextTurn(true);
		}

		@Override
		public TakeCardsAction copyForDelayedExecute() {
			return new TakeCardsAction(interval);
		}
    }

	public class DrawGameAction extends Action {
		
		
		public DrawGameAction(int interval) {
			super(interval);
		}

		
		@Override
		public void actionAction() {

            drawGame();

		}
		
		@Override
		public DrawGameAction copyForDelayedExecute() {
			return new DrawGameAction(interval);
		}
    }
    
	/**
	 * Loader shown while the screen darkens before a reset, exit or shop; the turn...FlagOn
	 * methods make the three flags mutually exclusive.
	 */
	public class ResetLoader extends LoadingSubDrawer {
        
        public boolean reset;
        public boolean exit;
        public boolean shop;
        
        public void turnShopFlagOn() {
        	reset = false;
        	exit = false;
        	shop = true;
        }
        
        public void turnResetFlagOn() {
        	exit = false;
        	shop = false;
            reset = true;
        }
        
        public void turnExitFlagOn() {
            reset = false;
        	shop = false;
            exit = true;
        }
        
        public ResetLoader(Context context, int width, int height) {
            super(context, width, height);
        }

        /**
         * Checks the flags in the order reset, exit, shop; when none is set, nothing happens.
         */
        @Override
        public void doWhenReady() {
            if (reset) {
                reset();
            }
            else {
                if (exit) {
                    exit();
                }
                else {
                	
                	if (shop) {
                		shop();
                	}
                }
            }
        }
    }

	public class CongratulationsAction extends Action {
		
		
		public CongratulationsAction(int interval) {
			super(interval);
		}

		@Override
		public void actionAction () {

                ((Dumb)playersWheel.getOpponents().get(new Random().nextInt(playersWheel.getOpponents().size()))).sayByEnum(SayActionEnum.CONGRATULATIONS);
            
		}
		
		@Override
		public CongratulationsAction copyForDelayedExecute() {
			return new CongratulationsAction(interval);
		}
	}

	public class ImLoseInEndAction extends Action {
		
		
		public ImLoseInEndAction(int interval) {
			super(interval);
		}

		@Override
		public void actionAction() {
            	((Dumb)playersWheel.getOpponents().get(new Random().nextInt(playersWheel.getOpponents().size()))).sayByEnum(SayActionEnum.IM_LOSE_IN_END);
		}
		
		@Override
		public ImLoseInEndAction copyForDelayedExecute() {
			return new ImLoseInEndAction(interval);
		}
	}

	/**
	 * Phases in the order a game usually passes through them. GET_CARDS also marks a mid-turn
	 * refill, and RESULTS_TABLE follows GAME_OVER.
	 */
	public enum DurakGamePhaseEnum {
        PRE_GAME,
        CALCULATE_FIRST_ATTACKING,
        CALCULATE_UNRUFF_FIRST_ATTACKING,
        GAME,
        GET_CARDS,
        MAD_TEA_PARTY,
        RESULTS_TABLE,
        GAME_OVER
    }
    
    public enum GameResultEnum {
        WIN,
        LOSE,
        DRAW
    }
    
    /**
     * The constant order matters: the constructor picks any of the three by index, and
     * change_seats resolves RANDOM by picking one of the first two.
     */
    public enum DurakGameDirectionEnum {
        TIME,
        UNTIME,
        RANDOM
    }
    
    public enum JudgeSayEnum {
        TAKE_CARDS,
        MULTIPLE_ATTACK
    }
	
}
