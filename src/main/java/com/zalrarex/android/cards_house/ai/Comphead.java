/*
 * Drives the decisions of a computer player in a durak-style card game: which cards to lead with,
 * which to add, how to cover attacks, when to transfer and which two cards wantPoker picks. Most
 * choices rest on one score: the threshold positivizm minus a card's bulk value, scaled by how
 * much of the deck is used, so low cards are spent and high ones kept. Defence enumerates full
 * assignments of hand cards to attack cards through checkCanWin and getVariants, which share the
 * variant and variants fields that calculatePartDefence resets before each search. setPlayer must
 * be called before any decision method, since they all read the player's hand. Static helpers
 * translate the brain and phrase enums to display names and string keys.
 */
package com.zalrarex.android.cards_house.ai;

import android.content.Context;

import com.zalrarex.android.cards_house.R;
import com.zalrarex.android.cards_house.cards.Bulk;
import com.zalrarex.android.cards_house.cards.Card;
import com.zalrarex.android.cards_house.core.Action;
import com.zalrarex.android.cards_house.core.TimeConsts;
import com.zalrarex.android.cards_house.durak.DurakGame;
import com.zalrarex.android.cards_house.durak.PartTransferCompheadAnswer;
import com.zalrarex.android.cards_house.graphics.CardCoordinate;
import com.zalrarex.android.cards_house.players.Dumb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class Comphead {
    /**
     * Each brain has a localized display name from translateToName, a lowercase key from
     * translateBrain and translateToInnerName that translateBrainFromString maps back, and a flag
     * from translateSex.
     */
    public static enum CompheadBrainEnum {
        CHEATER, GRANNY, HOMELESS, HOOLIGAN, MANAGER, MILKMAID, NOBLEWOMAN, REDNECK, SARGE, STUDENT
    }

    /**
     * Phrase triggers passed to player.sayByEnum; translateActionEnum maps each constant to its
     * lowercase key, for example LOOKS_LIKE_DRAW to "looks_like_draw".
     */
    public static enum SayActionEnum {
        ATTACK,
        RETREAT,
        DEFENCE,
        SOURCE,
        DONT,
        END_TURN_REQUEST,
        READY_TO_GO,
        TRAVEL,
        HELLO,
        GOODBYE,
        FIRST,
        SECOND, THIRD, LAST, SIX_BEATED, TRANSFER, ARMENIAN, POKER, SECOND_TRY, AMERICAN, MAD_TEA_PARTY, ANY_ATTACK, ANY_DEFENCE, COME_TAKE_CARDS, COME_ATTACK, COME_DEFENCE, SAD, HAPPY, LIGHT_PAUSE, MEDIUM_PAUSE, HEAVY_PAUSE, IM_LOSE_IN_END, CONGRATULATIONS, LETS_PLAY_AGAIN
        , IM_TAKE_CARD, LOSE_CARD, EPAULETTES, LOOKS_LIKE_DRAW;
    }

    HashMap<String, String> phrases;
    private boolean cardNumberCounter = false;// Считает ли количество
                                                // засыревших карт
    private int spartan = 0;// Выжимает ли все возможное
    private int squirrel = 0;// Не любит тратить карты
    private int agressor = 0;// Сколько атакует карт
    private int support = 0;// Любит помочь своим атакой
    private int transfer = 0;// Сыграно переводных карт
    private boolean seePlayersNum = false;// Смотрит ли на карты игроков
    private boolean cantCountPlayerCard = false;// Умеет ли смотреть на
                                                // карты игроков
    private int cardsCountInOneLook = 0;// Сколько карт может запомнить за
                                        // один взгляд
    private int cardsInDeckDispersion = 0;// Размер рассеяния карт в колоде
    private boolean discreteDeck = false;// Помнит дырки в колоде
    private boolean cardBlind = false;// Ощущает возвращенные карты в колоду
    private boolean continuous = false;// Ощущает непрерывность колоды
    private CompheadBrainEnum brain;
    private String name;
    /**
     * Working assignment of attack card to defence card that getVariants fills while it searches;
     * fixVariant copies it into variants whenever every attack card is covered.
     */
    private HashMap<Card, Card> variant;
    /**
     * Complete defence assignments collected by the current search; calculatePartDefence replaces
     * it with a new list before each call to getVariants, and getVariants returns this field.
     */
    private List<HashMap<Card, Card>> variants;
    public Dumb player;

    /**
     * Must run before any decision method; they all read this player's hand and send phrases
     * through it.
     */
    public void setPlayer(Dumb player) {
        this.player = player;
    }

    /**
     * Percentage of the deck already used up, from 0 at the start toward 100. Example: a 36-card
     * deck with 18 cards left gives (36 - 18) / 36 * 100 = 50. The full_deck rule adds 16 cards to
     * the base size, and doublen and big each double it, as they double the deck.
     */
    public int getGamePhase() {
        int maxCardsIngame = 36;
        if (durakGame.getRule( "full_deck" ))
            maxCardsIngame += 16;
        if (durakGame.getRule( "doublen" )) {
            maxCardsIngame *= 2;
        }
        if (durakGame.getRule( "big" ) ) {
            maxCardsIngame *= 2;
        }
        int inGameNow = durakGame.getTable().getDeck().getNumberOfCards(true);
        // The Float divisor makes the division floating-point; with two ints every value short of
        // a used-up deck would truncate to 0, and the phase would jump straight from 0 to 100.
        int gamePhase = Math.round( ((Float) ((maxCardsIngame - inGameNow) / new Float(maxCardsIngame))) * 100 );
        return gamePhase;
    }

    /**
     * Threshold that splits cheap from valuable cards: bulk values below 10 give a positive score
     * and are played freely, while values of 10 and above give zero or less and are held back.
     * Used by attack scoring, adding, transfers, poker and defence scoring.
     */
    private int positivizm = 10;
    /**
     * Lower threshold for the armenian rule: hasNoGoodAttackCards reports true only when no card
     * in hand has a bulk value below 8.
     */
    private int armenian_positivizm = 8;
    public DurakGame durakGame;

    /**
     * durakGame is assigned before translateToName runs, because the one-argument translateToName
     * reads the game's context to get the localized name.
     */
    public Comphead(DurakGame durakGame, CompheadBrainEnum brain) {
        this.durakGame = durakGame;
        name = translateToName( brain );
        this.brain = brain;
    }
    
    public void loadPhrases(String who){
    	
    }

    /**
     * Builds a head from a lowercase brain key such as one returned by generateBrain; an unknown
     * key makes translateBrainFromString throw a RuntimeException.
     */
    public static Comphead generateFromString(DurakGame durakGame, String s) {
        return new Comphead(durakGame, Comphead.translateBrainFromString(s));
    }

    /**
     * Base score of a card: (positivizm - bulk) * phase. A bulk value of 6 at phase 50 gives (10 -
     * 6) * 50 = 200, and bulk 12 gives -100. At phase 0 every card scores 0, and the gap between
     * cheap and costly cards widens as the deck runs down.
     */
    public int minusCardEfficiency(Card card) {
        int bulk = card.getBulk().getInt();
        int phase = getGamePhase();
        return (positivizm - bulk) * phase;
    }

    /**
     * Counts the other cards in hand whose bulk string matches, skipping the card itself by equals
     * and any null entry. With three 7s in hand, each 7 gets 2; a card with no twin gets 0.
     */
    public int hasSameBulk(Card card) {
        int num = 0;
        for (Card nextCard : player.getHand().getCards()) {
            if (nextCard != null && card != null) {
                if (!nextCard.equals(card))
                    if (nextCard.getBulkString().equals(card.getBulkString()))
                        num++;
            }
        }
        return num;
    }

    /**
     * True only under the ruff rule, and only when the card's suit string equals that of the ruff
     * card the table reports for this player.
     */
    public boolean isRuff(Card card) {
        if (durakGame.getRule( "ruff" )) {
            return card.getSuitString().equals( durakGame.getTable().getRuffCard(player).getSuitString() );
        } else
            return false;
    }

    /**
     * Same counting as hasSameBulk but by suit string, so in a hand holding four hearts each heart
     * gets 3.
     */
    public int hasSameSuit(Card card) {
        int num = 0;
        for (Card nextCard : player.getHand().getCards()) {
            if (nextCard != null && card != null) {
                if (!nextCard.equals(card))
                    if (nextCard.getSuitString().equals(card.getSuitString()))
                        num++;
            }
        }
        return num;
    }

    /**
     * Attack score built on the base score. A ruff card loses 1000 while the deck still has cards.
     * The result is then multiplied by (1 + same-suit count) and by (1 + 2 * same-bulk count).
     * Example: a base of 200 with two other cards of its suit becomes 600, and one twin in bulk
     * makes it 600 + 1200 = 1800. The factors scale negative scores too, so a costly card with
     * many companions falls further.
     */
    public int complexEfficiencyForAttack(Card card) {
        int result = minusCardEfficiency(card);
        if (durakGame.getRule( "ruff" ) && isRuff(card)) {
            if (durakGame.getTable().getDeck().getNumberOfCards(true)>0) result -= 1000;
        }
        int hasSameSuitCards = hasSameSuit(card);
        if (hasSameSuitCards != 0) {
            result += result * hasSameSuitCards;
        }
        int hasSameBulkCards = hasSameBulk(card);
        if (hasSameBulkCards != 0) {
            result += result * 2 * hasSameBulkCards;
        }
        return result;
    }

    /**
     * Returns the first two cards, in hand order, whose bulk value equals the argument; the pairs
     * branch of calculateFirstCards calls it only for bulks taken from cards that have a twin.
     * Fewer than two matches throws a RuntimeException.
     */
    public List<Card> getTwice(int bulk) {
        List<Card> cards = new ArrayList<Card>();
        Card firstCard = null;
        for (Card card : player.getHand().getCards())
            if (card.getBulk().getInt() == bulk) {
                if (firstCard == null) {
                    firstCard = card;
                } else {
                    cards.add(firstCard);
                    cards.add(card);
                    return cards;
                }
            }
        throw new RuntimeException("Не нашел пар");
    }

    /**
     * Highest attack score among hand cards not in attackings, used to add one more card to an
     * attack being built. The first unused card in hand order is the baseline, and a later card
     * replaces it only with a strictly higher score, so ties keep the earlier card. At least one
     * hand card must be missing from attackings, or the scan index runs past the end of the hand.
     */
    public Card getBestCardWithoutAttackings(List<Card> attackings) {
        int i = 0;
        while (attackings.contains(player.getHand().getCards().get(i)))
            i++;
        Card etalonCard = player.getHand().getCard(i);
        int etalon = complexEfficiencyForAttack(etalonCard);
        for (Card card : player.getHand().getCards()) {
            if (!attackings.contains(card)) {
                int complexEf = complexEfficiencyForAttack(card);
                if (complexEf > etalon) {
                    etalon = complexEf;
                    etalonCard = card;
                }
            }
        }
        return etalonCard;
    }

    /**
     * True when every card's bulk value is 8 or more, which is when the armenian rule lets
     * calculateFirstCards lead from the deck; an empty hand also gives true.
     */
    public boolean hasNoGoodAttackCards() {
        for (Card card : player.getCards()) {
            if (armenian_positivizm - card.getBulk().getInt() > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Maps each non-null card to its complexEfficiencyForAttack score, so the values carry the
     * ruff, suit and bulk factors and not only minusCardEfficiency.
     */
    public HashMap<Card, Integer> generateMinusEfficiency(List<Card> cardsList) {
        HashMap<Card, Integer> cardsWithEfficiency = new HashMap<Card, Integer>();
        for (Card card : cardsList) {
            if (card != null) {
                cardsWithEfficiency.put(card, complexEfficiencyForAttack(card));
            }
        }
        return cardsWithEfficiency;
    }

    /**
     * Card with the highest score, or null for an empty map. A later card must score strictly
     * higher, so among tied cards the one the HashMap iterates first wins, and HashMap order is
     * unspecified.
     */
    public Card getBestCard(HashMap<Card, Integer> cardsWithEfficiency) {
        Card bestCard = null;
        for (Card card : cardsWithEfficiency.keySet())
            if (bestCard == null)
                bestCard = card;
            else if (card.equals(bestCard))
                ;
            else if (cardsWithEfficiency.get(card) > cardsWithEfficiency
                    .get(bestCard))
                bestCard = card;
        return bestCard;
    }

    /**
     * Chooses the cards that open an attack. Under boring it leads the three strongest cards with
     * triple, the strongest card plus positive-scoring companions from the same list with
     * boring_judge, or else the highest bulk value plus its positive-scoring twins. Otherwise the
     * pairs, triple and default paths build the attack from attack scores, capped by the
     * defender's hand size, and then say ATTACK. Every path returns a non-empty list except one:
     * null is returned when the armenian rule has already started the attack from the deck.
     */
    public List<Card> calculateFirstCards(Dumb.CardChooser cardChooser) {
        List<Card> attackCards = new ArrayList<Card>();
        HashMap<Card, Integer> cardsWithEfficiency = generateMinusEfficiency(player
                .getHand().getCards());
        Card bestCard = getBestCard(cardsWithEfficiency);
        if (durakGame.getRule( "boring" )) {
            if (durakGame.getRule( "triple" )) {
                // Takes the first three entries of detectThreeStrongestCards, removing each from
                // that list as it goes; the list must hold at least three cards.
                List<Card> threeStrongest = durakGame
                        .detectThreeStrongestCards(player);
                while (attackCards.size() < 3) {
                    attackCards.add(threeStrongest.get(0));
                    threeStrongest.remove(0);
                }
            } else if (durakGame.getRule( "boring_judge" )) {
                // The first card returned is always led; other cards from the same list join only
                // when their attack score is above 0, so costly cards stay in hand.
                List<Card> mayAttackCards = durakGame.detectStrongestCard(player,
                        player.getCards());
                attackCards.add(mayAttackCards.get(0));
                if (mayAttackCards.size() > 1) {
                    for (Card card : mayAttackCards) {
                        if (!attackCards.contains(card) && cardsWithEfficiency.get(card) > 0) {
                            attackCards.add(card);
                        }
                    }
                }
            } else {
                // Starting from 0, a card replaces the pick only with a strictly greater bulk
                // value, so the first card of the highest bulk in hand order leads and the next
                // loop adds its twins that score above 0.
                int etalonBulk = 0;
                Card etalonCard = null;
                for (Card card : player.getCards()) {
                    if (card.getBulk().getInt() > etalonBulk) {
                        etalonBulk = card.getBulk().getInt();
                        etalonCard = card;
                    }
                }
                attackCards.add(etalonCard);
                for (Card card : player.getCards()) {
                    if (card.getBulk().getInt() == etalonBulk) {
                        if (!attackCards.contains(card) && cardsWithEfficiency.get(card) > 0) {
                            attackCards.add(card);
                        }
                    }
                }
            }
        } else {
            if (durakGame.getRule( "pairs" )) {
                // Every card that has at least one twin; a pair of 8s and a pair of 5s give four
                // entries.
                List<Card> twices = new ArrayList<Card>();
                for (Card card : player.getHand().getCards()) {
                    if (hasSameBulk(card) > 0) {
                        twices.add(card);
                    }
                }
                // More than two entries means either two or more distinct twinned bulks or three
                // or more cards of one bulk; both go through the distinct-bulk list below.
                if (twices.size() > 2) {
                    List<Integer> bulks = new ArrayList<Integer>();
                    for (Card card : twices) {
                        if (!bulks.contains(card.getBulk().getInt())) {
                            bulks.add(card.getBulk().getInt());
                        }
                    }
                    // With only one distinct bulk, for example three 6s, this block adds nothing
                    // and the empty-list fallback further down leads bestCard alone.
                    if (bulks.size() > 1) {
                        // etalon starts at the first bulk and is replaced by bulk i whenever
                        // positivizm - i exceeds the current etalon. Example: bulks [6, 3] give 10
                        // - 6 = 4, not above 6, then 10 - 3 = 7 > 6, so etalon becomes 3.
                        int etalon = bulks.get(0);
                        for (Integer i : bulks) {
                            if (positivizm - i > etalon) {
                                etalon = i;
                            }
                        }
                        // The chosen pair is led only when the defender holds at least 3 cards,
                        // enough for the pair plus one single.
                        if (etalon > 0) {
                            if (durakGame.getPlayersWheel().getDefending()
                                    .getCardsNumber() >= 3) {
                                List<Card> cards = getTwice(etalon);
                                for (Card card : cards) {
                                    attackCards.add(card);
                                }
                            }
                        }
                        // indexOf returns an int, so remove drops the chosen bulk by its position,
                        // and the loop below looks only at the other pairs.
                        bulks.remove(bulks.indexOf(etalon));
                        // Adds at most one further pair: the first remaining bulk with value 10 or
                        // less, and only if the defender holds at least 3 more cards than the
                        // attack so far; break stops after that pair.
                        for (Integer i : bulks) {
                            if (positivizm - i >= 0) {
                                if (durakGame.getPlayersWheel().getDefending()
                                        .getCardsNumber() >= attackCards.size() + 3) {
                                    for (Card card : getTwice(i)) {
                                        attackCards.add(card);
                                    }
                                    break;
                                }
                            }
                        }
                        // One single completes the attack: bestCard when it is not already part of
                        // a pair, otherwise the best remaining card by score.
                        if (attackCards.contains(bestCard)) {
                            attackCards.add(getBestCardWithoutAttackings(attackCards));
                        } else {
                            attackCards.add(bestCard);
                        }
                    }
                } else if (twices.size() == 2) {
                    if (positivizm - twices.get(0).getBulk().getInt() > 0) {
                        if (durakGame.getPlayersWheel().getDefending()
                                .getCardsNumber() >= 3) {
                            attackCards.add(twices.get(0));
                            attackCards.add(twices.get(1));
                        }
                    }
                    if (attackCards.contains(bestCard)) {
                        attackCards.add(getBestCardWithoutAttackings(attackCards));
                    } else {
                        attackCards.add(bestCard);
                    }
                } else {
                    // No twins in hand, so bestCard leads alone.
                    attackCards.add(bestCard);
                }
            } else if (durakGame.getRule( "triple" )) {
                // A hand of under 4 cards is led whole when the defender holds at least as many;
                // otherwise the best cards by score are added one at a time until their count
                // equals the defender's cards. Example: 3 in hand and a defender with 2 sends the
                // two best.
                if (player.getHand().getCards().size() < 4) {
                    if (durakGame.getPlayersWheel().getDefending().getCardsNumber() >= player
                            .getHand().getCards().size()) {
                        for (Card card : player.getHand().getCards()) {
                            attackCards.add(card);
                        }
                    } else {
                        for (int i = 0; i < durakGame.getPlayersWheel().getDefending()
                                .getCardsNumber(); i++) {
                            attackCards.add(getBestCardWithoutAttackings(attackCards));
                        }
                    }
                } else {
                    // With 4 or more cards in hand, the three best by score are taken in order
                    // when the defender holds 3 or more, otherwise as many as the defender holds.
                    if (durakGame.getPlayersWheel().getDefending().getCardsNumber() >= 3) {
                        List<Card> attackings = new ArrayList<Card>();
                        attackings.add(bestCard);
                        Card bestCard2 = getBestCardWithoutAttackings(attackings);
                        attackings.add(bestCard2);
                        Card bestCard3 = getBestCardWithoutAttackings(attackings);
                        attackCards.add(bestCard);
                        attackCards.add(bestCard2);
                        attackCards.add(bestCard3);
                    } else {
                        for (int i = 0; i < durakGame.getPlayersWheel().getDefending()
                                .getCardsNumber(); i++) {
                            attackCards.add(getBestCardWithoutAttackings(attackCards));
                        }
                    }
                }
            } else {
                // Armenian rule: when no card in hand is below 8 and the deck still has cards, the
                // top deck card is popped and handed to cardChooser as the attack, ARMENIAN is
                // said, and null is returned so the caller plays nothing from the hand.
                if (durakGame.getRule( "armenian" )) {
                    if (hasNoGoodAttackCards()) {
                        if (durakGame.getTable().getDeck().getNumberOfCards(true)>0) {
                            cardChooser.attackCardFromDeckStart(durakGame.getTable().getDeck().pop());
                            player.sayByEnum(SayActionEnum.ARMENIAN);
                            return null;
                        }
                    }
                }
                // Default path: bestCard leads. If it has twins and its bulk value is below 10,
                // twins are added while the attack stays under red_line, the smaller of the
                // defender's hand size and getMaxCardsInHand. Example: a 5 with two twins against
                // a defender holding 2 cards yields two 5s.
                if (hasSameBulk(bestCard) > 0) {
                    attackCards.add(bestCard);
                    if (positivizm - bestCard.getBulk().getInt() > 0) {
                        for (Card card : player.getHand().getCards()) {
                            if (card.equals(bestCard))
                                ;
                            else if (card.getBulkString().equals(
                                    bestCard.getBulkString())) {
                                int red_line = durakGame.getPlayersWheel()
                                        .getDefending().getCardsNumber();
                                if (red_line > durakGame.getMaxCardsInHand())
                                    red_line = durakGame.getMaxCardsInHand();
                                if (attackCards.size() < red_line) {
                                    attackCards.add(card);
                                }
                            }
                        }
                    }
                } else {
                    attackCards.add(bestCard);
                }
            }
            // Guarantees at least one card on every non-boring path, for example when the pairs
            // branch found three or more cards sharing the only twinned bulk.
            if (attackCards.size() == 0) {
                attackCards.add(bestCard);
            }
            player.sayByEnum(SayActionEnum.ATTACK);
        }
        return attackCards;
    }

    /**
     * Picks the cards to add to the current attack: every hand card whose bulk matches a bulk
     * already on the table and whose value is below 10, with the best scoring one first. Returns
     * null, not an empty list, while transfer is still allowed or when nothing qualifies; SOURCE
     * is said only when a list is returned.
     */
    public List<Card> calculateSource() {
        List<Card> result = new ArrayList<Card>();
        if (durakGame.getTable().isTransferAllowed()) {
            return null;
        } else {
            boolean iamDone = true;
            List<Card> canSource = new ArrayList<Card>();
            // A hand card is collected once per matching table bulk, so canSource repeats a card
            // if getCurrentBulks repeats a bulk; the contains check below keeps each card once in
            // the result.
            for (int i = 0; i < durakGame.getTable().getCurrentBulks().size(); i++) {
                for (int j = 0; j < player.getCardsNumber(); j++) {
                    if (durakGame.getTable().getCurrentBulks().get(i)
                            .equals(player.getHand().getCard(j).getBulk())) {
                        canSource.add(player.getHand().getCard(j));
                        iamDone = false;
                    }
                }
            }
            if (canSource.size() > 0) {
                HashMap<Card, Integer> cardsWithEfficiency = generateMinusEfficiency(canSource);
                Card bestCard = getBestCard(cardsWithEfficiency);
                if (positivizm - bestCard.getBulk().getInt() > 0)
                    result.add(bestCard);
                for (Card card : canSource) {
                    if (!result.contains(card)) {
                        if (positivizm - card.getBulk().getInt() > 0) {
                            result.add(card);
                        }
                    }
                }
            }
            // iamDone is false exactly when canSource is non-empty, so this test comes down to
            // result being non-empty.
            if (!iamDone && result.size() > 0) {
                player.sayByEnum(SayActionEnum.SOURCE);
                return result;
            } else
                return null;
        }
    }

    public void notifyTableUpdate() {
        if ((player.isAttacking() && durakGame.getTable().getZweis().size() == 0)
                || (player.isAttacking())
                || (player.hasDefaultStatus()) || !player.isDefending()) {
        }
    }

    /**
     * Integer average of the bulk values of the attacking cards; null entries add 0 but still
     * count in the divisor. Example: 12, 13 and 9 give 34 / 3 = 11. An empty list divides by zero,
     * so callers pass at least one card.
     */
    public int calculateTakeover(List<Card> attackedCards) {
        // Вычисляем, среднее от привалившихся карт.
        // Потом от него узнаём нужно ли нам отхавываться
        int sum = 0;
        for (Card card : attackedCards) {
            if (card != null)
                sum += card.getBulk().getInt();
        }
        return sum / attackedCards.size();
    }

    /**
     * The cards of tryToBeats, in their order, that the judge accepts as covering attackCard.
     */
    public List<Card> getCanBeat(Card attackCard, List<Card> tryToBeats) {
        List<Card> result = new ArrayList<Card>();
        for (Card card : tryToBeats) {
            if (durakGame.getJudge().checkBeaten(attackCard, card)) {
                result.add(card);
            }
        }
        return result;
    }

    /**
     * Copies the working variant into a new map before storing it, since variant keeps changing as
     * the search moves on to other pairings.
     */
    public void fixVariant() {
        HashMap<Card, Card> fixedVariant = new HashMap<Card, Card>();
        for (Card card : variant.keySet()) {
            fixedVariant.put(card, variant.get(card));
        }
        variants.add(fixedVariant);
    }

    /**
     * Depth-first enumeration of full defences: each attack card is paired with each defence card
     * the judge accepts, the pair goes into the shared variant, and the search continues on the
     * remaining cards; when none remain, fixVariant copies the variant into variants. Every order
     * of attack cards is tried, so one assignment can be recorded several times. Callers must
     * first set variant and variants to new objects; the list returned is the field, and null
     * comes back when checkCanWin finds no full defence.
     */
    public List<HashMap<Card, Card>> getVariants(List<Card> attackCards,
                                                 List<Card> defenceCards) {
        List<HashMap<Card, Card>> variants = new ArrayList<HashMap<Card, Card>>();
        if (checkCanWin(attackCards, defenceCards)) {
            for (Card card : attackCards) {
                for (Card beatCard : defenceCards) {
                    if (durakGame.getJudge().checkBeaten(card, beatCard)) {
                        variant.put(card, beatCard);
                        List<List<Card>> newAttackingsNewDefendings = getNewAttackingsGetNewDefendings(
                                attackCards, defenceCards, card, beatCard);
                        List<Card> newAttackings = newAttackingsNewDefendings
                                .get(0);
                        List<Card> newDefendings = newAttackingsNewDefendings
                                .get(1);
                        if (newAttackings.size() == 0) {
                            fixVariant();
                            variant.remove(card);
                        } else {
                            getVariants(newAttackings, newDefendings);
                        }
                    }
                }
            }
            return this.variants;
        } else
            return null;
    }

    /**
     * Returns a two-element list: index 0 holds attackings without attackCard and index 1 holds
     * defencings without defenceCard, leaving out every element equal to the removed card.
     */
    public List<List<Card>> getNewAttackingsGetNewDefendings(
            List<Card> attackings, List<Card> defencings, Card attackCard,
            Card defenceCard) {
        List<List<Card>> result = new ArrayList<List<Card>>();
        List<Card> newAttackings = new ArrayList<Card>();
        for (Card bufCard : attackings) {
            if (!bufCard.equals(attackCard))
                newAttackings.add(bufCard);
        }
        List<Card> newDefendings = new ArrayList<Card>();
        for (Card bufCard : defencings) {
            if (!bufCard.equals(defenceCard))
                newDefendings.add(bufCard);
        }
        result.add(newAttackings);
        result.add(newDefendings);
        return result;
    }

    /**
     * Reports whether every attack card can be covered by a distinct defence card. For each attack
     * card it tries each beater and recurses on the remaining cards, returning true as soon as one
     * branch clears them all. An attack card with no beater ends the search with false, and an
     * empty attack list also gives false, so callers pass non-empty lists.
     */
    public boolean checkCanWin(List<Card> attackCards,
                               List<Card> defenceCards) {
        boolean result = false;
        HashMap<Card, Card> bufVariant = new HashMap<Card, Card>();
        mainLoop: for (Card card : attackCards) {
            List<Card> canBeats = getCanBeat(card, defenceCards);
            if (canBeats.size() == 0) {
                result = false;
                break;
            } else {
                for (Card canBeat : canBeats) {
                    List<List<Card>> newAttackingsNewDefendings = getNewAttackingsGetNewDefendings(
                            attackCards, defenceCards, card, canBeat);
                    List<Card> newAttackings = newAttackingsNewDefendings
                            .get(0);
                    List<Card> newDefendings = newAttackingsNewDefendings
                            .get(1);
                    if (newAttackings.size() == 0) {
                        return true;
                    } else {
                        if (checkCanWin(newAttackings, newDefendings)) {
                            result = true;
                            break mainLoop;
                        } else
                            continue;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Scores a defence as the sum of positivizm minus each defence card's bulk, so covering with
     * low cards scores higher. Example: defending with 7 and 12 gives 3 + (-2) = 1. Under doublen
     * with teeter, each pair whose attack and defence cards share both suit and bulk string
     * triples the running sum: 4 with one such pair becomes 12, and with two becomes 36.
     */
    public int calculateVariant(HashMap<Card, Card> variant) {
        int sum = 0;
        for (Card card : variant.values())
            sum += positivizm - card.getBulk().getInt();
        if (durakGame.getRule( "doublen" )) {
            if (durakGame.getRule( "teeter" )) {
                for (Card card : variant.keySet()) {
                    if (card.getSuitString()
                            .equals(variant.get(card).getSuitString()))
                        if (card.getBulkString().equals(
                                variant.get(card).getBulkString())) {
                            sum += sum * 2;
                        }
                }
            }
        }
        return sum;
    }

    /**
     * Looks for a partial transfer: when the uncovered cards span two or more bulks, one bulk held
     * in hand is chosen for the transfer and every other uncovered card must be covered from the
     * rest of the hand. Returns the cover map and the transfer card in a
     * PartTransferCompheadAnswer, or null when the table shows one bulk, no table bulk is in hand,
     * some other card has no beater, or no combination fits.
     */
    public PartTransferCompheadAnswer calculatePartTransfer() {
        List<Bulk> needToBeatBulks = new ArrayList<Bulk>();
        // Distinct bulks of the uncovered cards, compared with Bulk.equals.
        for (int i = 0; i < durakGame.getTable().getUncovered().size(); i++) {
            if (!needToBeatBulks.contains(durakGame.getTable().getUncovered()
                    .get(i).getCard().getBulk())) {
                needToBeatBulks.add(durakGame.getTable().getUncovered().get(i)
                        .getCard().getBulk());
            }
        }
        if (needToBeatBulks.size() > 1) {
            // На столе больше одной бульки
            List<Bulk> canTransferBulks = new ArrayList<Bulk>();
            for (int i = 0; i < needToBeatBulks.size(); i++) {
                for (int j = 0; j < player.getHand().getCardsNumber(); j++) {
                    if (player.getHand().getCards().get(j).getBulk()
                            .equals(needToBeatBulks.get(i))) {
                        if (!canTransferBulks.contains(needToBeatBulks.get(i)))
                            canTransferBulks.add(needToBeatBulks.get(i));
                    }
                }
            }
            if (canTransferBulks.size() > 0) {
                for (Bulk bulk : canTransferBulks) {// Переводим с бульки bulk
                    List<Card> transferCards = new ArrayList<Card>();// Набираем
                                                                     // карты с
                                                                     // бульки
                                                                     // bulk
                    for (Card card : player.getCards()) {
                        if (card.getBulk().equals(bulk))
                            transferCards.add(card);
                    }
                    // Stays true only if every uncovered card outside the chosen bulk has at least
                    // one beater in hand; otherwise this bulk is skipped.
                    boolean otherBulksCanBeat = true;
                    // For each uncovered card, the hand cards that beat it; cards of the chosen
                    // bulk keep an empty list, since they are transferred rather than covered.
                    HashMap<Card, List<Card>> beatHashMap = new HashMap<Card, List<Card>>();
                    for (int i = 0; i < durakGame.getTable().getUncovered().size(); i++) {// Для
                                                                                          // каждой
                                                                                          // карты
                                                                                          // на
                                                                                          // столе
                        beatHashMap
                                .put(durakGame.getTable().getUncovered()
                                        .get(i).getCard(),
                                        new ArrayList<Card>());
                        if (!durakGame.getTable().getUncovered().get(i)
                                .getCard().getBulk().equals(bulk)) {// Кроме
                                                                    // карты
                                                                    // с бульки
                                                                    // bulk
                            boolean canBeat = false;
                            for (Card card : player.getCards()) {
                                if (durakGame
                                        .getJudge()
                                        .checkBeaten(
                                                durakGame.getTable()
                                                        .getUncovered().get(i)
                                                        .getCard(), card)) {
                                    canBeat = true;
                                    beatHashMap.get(
                                            durakGame.getTable().getUncovered()
                                                    .get(i).getCard()).add(card);
                                }
                            }
                            if (!canBeat)
                                otherBulksCanBeat = false;
                        }
                    }
                    // Each card of the chosen bulk is tried as the transfer card in turn, and the
                    // first that leaves a full cover is returned.
                    if (otherBulksCanBeat) {
                        for (Card transferCard : transferCards) {
                            boolean needsRetry = true;
                            // Per uncovered card, an index into its beater list in beatHashMap;
                            // all start at 0, and the retry steps advance them to try other
                            // combinations.
                            HashMap<Card, Integer> beatCardMarkers = new HashMap<Card, Integer>();

                            // Each pass tests the combination the markers point to; a failed pass
                            // advances the markers and loops, and a passing pass returns.
                            while (needsRetry) {
                                needsRetry = false;
                                // A fresh copy of the hand is made for each pass. Removing the
                                // transfer card from it means the rest of the table has to be
                                // covered without that card.
                                List<Card> handCopy = new ArrayList<Card>();
                                for (Card card : player.getCards()) {
                                    handCopy.add(card);
                                }
                                handCopy.remove(transferCard);// Без переводной
                                                              // карты проверяем,
                                                              // что остальные
                                                              // карты можно покрыть
                                for (int i = 0; i < durakGame.getTable()
                                        .getUncovered().size(); i++) {
                                    if (!durakGame.getTable().getUncovered()
                                            .get(i).getCard().getBulk()
                                            .equals(bulk)) {
                                        if (!beatCardMarkers.keySet().contains(
                                                durakGame.getTable()
                                                        .getUncovered().get(i)
                                                        .getCard()))
                                            beatCardMarkers.put(durakGame
                                                    .getTable().getUncovered()
                                                    .get(i).getCard(), 0);
                                        // The beater picked by the marker counts only if it is
                                        // still in handCopy, and removing it stops one hand card
                                        // from covering two table cards; otherwise the combination
                                        // fails and needsRetry is set.
                                        if (handCopy
                                                .contains(beatHashMap
                                                        .get(durakGame
                                                                .getTable()
                                                                .getUncovered()
                                                                .get(i)
                                                                .getCard())
                                                        .get(beatCardMarkers
                                                                .get(durakGame
                                                                        .getTable()
                                                                        .getUncovered()
                                                                        .get(i)
                                                                        .getCard())))) {
                                            handCopy.remove(beatHashMap
                                                    .get(durakGame.getTable()
                                                            .getUncovered()
                                                            .get(i).getCard())
                                                    .get(beatCardMarkers
                                                            .get(durakGame
                                                                    .getTable()
                                                                    .getUncovered()
                                                                    .get(i)
                                                                    .getCard())));
                                        } else {
                                            needsRetry = true;
                                        }
                                    }
                                }
                                // Advancing the markers: the marker of the last other-bulk card on
                                // the table is raised first. When it passes the end of its beater
                                // list it wraps to 0, and the step moves to the earliest
                                // other-bulk card lying before it. If the first wrap finds no
                                // earlier card, as with a single other-bulk card, needsRetry is
                                // cleared and this transfer card is given up.
                                if (needsRetry) {
                                    CardCoordinate lastCardWithDifferentBulk = null;
                                    for (int i = 0; i < durakGame.getTable()
                                            .getUncovered().size(); i++) {
                                        if (!durakGame.getTable()
                                                .getUncovered().get(i)
                                                .getCard().getBulk()
                                                .equals(bulk)) {
                                            lastCardWithDifferentBulk = durakGame
                                                    .getTable().getUncovered()
                                                    .get(i);
                                            break;
                                        }
                                    }
                                    boolean lastCardFl = true;
                                    boolean up = false;
                                    boolean upWorked = false;
                                    while (lastCardFl) {
                                        lastCardFl = false;
                                        // With up false this loop ends on the last other-bulk
                                        // card; with up true it moves to the earliest other-bulk
                                        // card whose index is below the current one and sets
                                        // upWorked.
                                        for (int i = 0; i < durakGame
                                                .getTable().getUncovered()
                                                .size(); i++) {
                                            if (!durakGame.getTable()
                                                    .getUncovered().get(i)
                                                    .getCard().getBulk()
                                                    .equals(bulk))
                                                if (!up)
                                                    lastCardWithDifferentBulk = durakGame
                                                            .getTable()
                                                            .getUncovered()
                                                            .get(i);
                                                else {
                                                    if (i < durakGame.getTable().getUncovered().indexOf(lastCardWithDifferentBulk)) {
                                                        lastCardWithDifferentBulk = durakGame.getTable().getUncovered().get(i);
                                                        upWorked = true;
                                                    }
                                                }
                                        }
                                        if (up&&upWorked||!up) {
                                            beatCardMarkers
                                                    .put(lastCardWithDifferentBulk
                                                                    .getCard(),
                                                            beatCardMarkers
                                                                    .get(lastCardWithDifferentBulk
                                                                            .getCard()) + 1);
                                            // A marker that reaches the size of its beater list is
                                            // reset to 0, and the loop repeats with up set so the
                                            // step carries into another card.
                                            if (beatCardMarkers
                                                    .get(lastCardWithDifferentBulk
                                                            .getCard()) >= beatHashMap
                                                    .get(lastCardWithDifferentBulk
                                                            .getCard())
                                                    .size()) {
                                                beatCardMarkers
                                                        .put(lastCardWithDifferentBulk
                                                                .getCard(), 0);
                                                lastCardFl = true;
                                                up = true;
                                            }
                                        } else {
                                            needsRetry = false;
                                            break;
                                        }
                                    }
                                } else {
                                    // Every marker points to a distinct card still in hand, so the
                                    // cover for each other-bulk card is built from its marker and
                                    // returned with the transfer card.
                                    HashMap<Card, Card> beatMap = new HashMap<Card, Card>();
                                    for (int i = 0; i < durakGame.getTable()
                                            .getUncovered().size(); i++) {
                                        if (!durakGame.getTable()
                                                .getUncovered().get(i)
                                                .getCard().getBulk()
                                                .equals(bulk))
                                            beatMap.put(durakGame.getTable()
                                                    .getUncovered().get(i)
                                                    .getCard(), beatHashMap
                                                    .get(durakGame.getTable()
                                                            .getUncovered()
                                                            .get(i).getCard())
                                                    .get(beatCardMarkers
                                                            .get(durakGame
                                                                    .getTable()
                                                                    .getUncovered()
                                                                    .get(i)
                                                                    .getCard())));
                                    }
                                    return new PartTransferCompheadAnswer(
                                            beatMap, transferCard);
                                }
                            }
                        }
                    }
                }
                // Reached when no bulk and no transfer card gave a full cover.
                return null;
            } else
                return null;
        } else
            return null;
    }

    /**
     * Full defence of all uncovered cards, or null. When no full defence is found and the
     * second_try rule is on with cards left in the deck, pending deferred actions are stopped,
     * retreat is declined, a StartSecondTryAction is queued and executed at once, and
     * beatMaximumCards then covers as many attack cards as it can.
     */
    public HashMap<Card, Card> calculateDefence() {
        HashMap<Card, Card> mainDefence = calculatePartDefence(durakGame.getTable().getUncovered());
        if (mainDefence == null) {
            if (durakGame.getRule( "second_try" ) && durakGame.getTable().getDeck().getNumberOfCards(true)>0) {
                player.stopDefferedActions();
                player.dontRetreat();
                StartSecondTryAction startSecondTryAction = new StartSecondTryAction(TimeConsts.START_SECOND_TRY_ACTION);
                player.defferedActions.add(startSecondTryAction);
                startSecondTryAction.execute();
                return beatMaximumCards(durakGame.getTable().getUncovered());
            } else
                return null;
        } else
            return mainDefence;

    }

    /**
     * Covers as many attack cards as possible. A single attack card gives null. Otherwise each
     * attack card is left out in turn, and the first remaining set with a full defence from
     * calculatePartDefence is returned. If none works, a greedy pass maps each attack card to a
     * beater not yet used; a later unused beater overwrites the earlier one for the same attack
     * card, so the last fitting card in hand order wins. Null when nothing can be covered.
     */
    public HashMap<Card, Card> beatMaximumCards(List<CardCoordinate> attackCards) {
        if (attackCards.size() == 1) {
            return null;
        } else {
            for (CardCoordinate cardCoordinate : attackCards) {
                List<CardCoordinate> attackCardsCopy = new ArrayList<CardCoordinate>();
                for (CardCoordinate cardCoordinateCopy : attackCards) {
                    if (!cardCoordinateCopy.equals(cardCoordinate)) {
                        attackCardsCopy.add(cardCoordinateCopy);
                    }
                }
                HashMap<Card, Card> map = calculatePartDefence(attackCardsCopy);
                if (map==null)
                    continue;
                return map;
            }
            HashMap<Card, Card> result = new HashMap<Card, Card>();

            for (int i = 0; i < attackCards.size(); i++) {
                for (int j = 0; j < player.getCardsNumber(); j++) {
                    if (durakGame.getJudge().checkBeaten(attackCards.get(i).getCard(),player.getCards().get(j))) {
                        if (!result.values().contains(player.getCards().get(j))) {
                            result.put(attackCards.get(i).getCard(),player.getCards().get(j));
                        }
                    }
                }
            }
            if (result.keySet().size() > 0)
                return result;
            else return null;
        }
    }

    /**
     * Finds the best full defence for the given table cards. Null when the list is empty, when the
     * average bulk value of the attack is above 10 while less than half the deck is used, or when
     * checkCanWin finds no cover with distinct cards. Otherwise each assignment is enumerated and
     * scored with calculateVariant, and the first with the top score is returned after saying
     * DEFENCE. Example: attack cards 12 and 11 average 11, so at phase 30 this returns null.
     */
    public HashMap<Card, Card> calculatePartDefence(List<CardCoordinate> cardCoordinates) {
        List<Card> attackedCards = new ArrayList<Card>();
        for (CardCoordinate cardCoordinate : cardCoordinates) {
            attackedCards.add(cardCoordinate.getCard());
        }
        if (attackedCards.size() > 0) {
            if (calculateTakeover(attackedCards) > 10) {
                if (getGamePhase() < 50)
                    return null;
            }
            // Hand cards that beat at least one attack card, each listed once.
            List<Card> canDefence = new ArrayList<Card>();
            for (Card card : player.getHand().getCards()) {
                for (Card attackedCard : attackedCards) {
                    if (durakGame
                            .getJudge().checkBeaten(attackedCard, card)) {
                        if (!canDefence.contains(card)) {
                            canDefence.add(card);
                        }
                    }
                }
            }
            generateMinusEfficiency(canDefence);
            boolean canWin = checkCanWin(attackedCards, canDefence);
            if (canWin) {
                // getVariants writes into these fields, so they must be fresh; keeping old ones
                // would mix in defences from a previous call.
                this.variants = new ArrayList<HashMap<Card, Card>>();
                this.variant = new HashMap<Card, Card>();
                getVariants(attackedCards, canDefence);
                // Keyed by the variant maps themselves; HashMap equality is by content, so one
                // assignment found through different orders collapses into a single entry with the
                // same score.
                HashMap<HashMap<Card, Card>, Integer> variantsResults = new HashMap<HashMap<Card, Card>, Integer>();
                for (HashMap<Card, Card> variant : this.variants) {
                    variantsResults.put(variant, calculateVariant(variant));
                }
                int etalon = variantsResults.get(this.variants.get(0));
                for (HashMap<Card, Card> variant : this.variants) {
                    if (variantsResults.get(variant) > etalon)
                        etalon = variantsResults.get(variant);
                }
                for (HashMap<Card, Card> variant : this.variants) {
                    // etalon is a primitive int, so the Integer from the map is unboxed and the
                    // comparison is numeric.
                    if (variantsResults.get(variant) == etalon) {
                        player.sayByEnum(SayActionEnum.DEFENCE);
                        return variant;
                    }
                }
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Transfer value of a card: positivizm minus its bulk value, positive for values below 10.
     */
    public int calculateTransferInner(Card card) {
        return positivizm - card.getBulk().getInt();
    }

    /**
     * Returns the card to transfer with: the first hand card whose bulk equals the table's
     * transfer bulk, if its bulk value is below 10. That first matching card decides alone: if it
     * is too costly, null is returned without checking other cards of the bulk. Under
     * transfer_travel, TRAVEL is said when the card has the ruff card's suit.
     */
    public Card calculateTransfer() {
        for (Card card : player.getHand().getCards()) {
            if (card.getBulk().equals(durakGame.getTable().getTransferBulk())) {
                if (calculateTransferInner(card) > 0) {
                    if (durakGame.getRule("transfer_travel")) {
                        if (card.getSuit().equals(durakGame.getTable().getRuffCard(player).getSuit())) {
                            player.sayByEnum(SayActionEnum.TRAVEL);
                        }
                    }
                    return card;
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Picks the two cheapest cards: the lowest and second-lowest bulk values below 10, ties
     * keeping the earlier card in hand order. Example: small cards 9, 6 and 7 give 6 then 7. Null
     * when the deck has fewer than 2 cards or fewer than two cards are below 10.
     */
    public List<Card> wantPoker() {
        List<Card> result = null;
        if (durakGame.getTable().getDeck().getNumberOfCards(true)<2) return null;
        result = new ArrayList<Card>();
        List<Card> smallCards = new ArrayList<Card>();
        for (Card card : player.getHand().getCards())
            if (positivizm - card.getBulk().getInt() > 0)
                smallCards.add(card);
        if (smallCards.size() > 1) {
            Card etalon = smallCards.get(0);
            for (Card card : smallCards) {
                if (positivizm - card.getBulk().getInt() > positivizm - etalon.getBulk().getInt()) {
                    etalon = card;
                }
            }
            result.add(etalon);
            smallCards.remove(etalon);
            // Rescans what remains after removing the first pick; at least one card is left, since
            // there were two or more.
            etalon = smallCards.get(0);
            for (Card card : smallCards) {
                if (positivizm - card.getBulk().getInt() > positivizm - etalon.getBulk().getInt()) {
                    etalon = card;
                }
            }
            result.add(etalon);
        } else result = null;
        return result;
    }

    public String getName() {
        return name;
    }

    /**
     * Localized display name through a caller-supplied context; every constant has a branch, so
     * only a null brain reaches the fallback text.
     */
    public static String translateToName(CompheadBrainEnum brainEnum, Context context) {
        if (brainEnum == Comphead.CompheadBrainEnum.CHEATER)
            return context.getResources().getString(R.string.cheater);
        else if (brainEnum == Comphead.CompheadBrainEnum.GRANNY)
            return context.getResources().getString(R.string.granny);
        else if (brainEnum == Comphead.CompheadBrainEnum.HOMELESS)
            return context.getResources().getString(R.string.homeless);
        else if (brainEnum == Comphead.CompheadBrainEnum.HOOLIGAN) {
            return context.getResources().getString(R.string.hooligan);
        }
        else if (brainEnum == Comphead.CompheadBrainEnum.MANAGER) {
            return context.getResources().getString(R.string.manager);
        }
        else if (brainEnum == Comphead.CompheadBrainEnum.MILKMAID) {
            return context.getResources().getString(R.string.milkmaid);
        }
        else if (brainEnum == Comphead.CompheadBrainEnum.NOBLEWOMAN) {
            return context.getResources().getString(R.string.noblewoman);
        }
        else if (brainEnum == Comphead.CompheadBrainEnum.REDNECK) {
            return context.getResources().getString(R.string.redneck);
        }
        else if (brainEnum == Comphead.CompheadBrainEnum.SARGE) {
            return context.getResources().getString(R.string.sarge);
        }
        else if (brainEnum == Comphead.CompheadBrainEnum.STUDENT) {
            return context.getResources().getString(R.string.student);
        }
        else
            return "Какой-то компьютер";
    }

    /**
     * Same mapping using the game's context, so durakGame must already be set; the constructor
     * relies on this.
     */
    public String translateToName(CompheadBrainEnum brainEnum) {
        if (brainEnum == Comphead.CompheadBrainEnum.CHEATER)
            return durakGame.getContext().getResources().getString(R.string.cheater);
        else if (brainEnum == Comphead.CompheadBrainEnum.GRANNY)
            return durakGame.getContext().getResources().getString(R.string.granny);
        else if (brainEnum == Comphead.CompheadBrainEnum.HOMELESS)
            return durakGame.getContext().getResources().getString(R.string.homeless);
        else if (brainEnum == Comphead.CompheadBrainEnum.HOOLIGAN) {
            return durakGame.getContext().getResources().getString(R.string.hooligan);
        }
        else if (brainEnum == Comphead.CompheadBrainEnum.MANAGER) {
            return durakGame.getContext().getResources().getString(R.string.manager);
        }
        else if (brainEnum == Comphead.CompheadBrainEnum.MILKMAID) {
            return durakGame.getContext().getResources().getString(R.string.milkmaid);
        }
        else if (brainEnum == Comphead.CompheadBrainEnum.NOBLEWOMAN) {
            return durakGame.getContext().getResources().getString(R.string.noblewoman);
        }
        else if (brainEnum == Comphead.CompheadBrainEnum.REDNECK) {
            return durakGame.getContext().getResources().getString(R.string.redneck);
        }
        else if (brainEnum == Comphead.CompheadBrainEnum.SARGE) {
            return durakGame.getContext().getResources().getString(R.string.sarge);
        }
        else if (brainEnum == Comphead.CompheadBrainEnum.STUDENT) {
            return durakGame.getContext().getResources().getString(R.string.student);
        }
        else
            return "Какой-то компьютер";
    }

    /**
     * Same keys as translateBrain, except that a null brain gets the fallback text instead of
     * null.
     */
    public static String translateToInnerName(CompheadBrainEnum brainEnum) {
        if (brainEnum == Comphead.CompheadBrainEnum.CHEATER)
            return "cheater";
        else if (brainEnum == Comphead.CompheadBrainEnum.GRANNY)
            return "granny";
        else if (brainEnum == Comphead.CompheadBrainEnum.HOMELESS)
            return "homeless";
        else if (brainEnum == Comphead.CompheadBrainEnum.HOOLIGAN)
            return "hooligan";
        else if (brainEnum == Comphead.CompheadBrainEnum.MANAGER)
            return "manager";
        else if (brainEnum == Comphead.CompheadBrainEnum.MILKMAID)
            return "milkmaid";
        else if (brainEnum == Comphead.CompheadBrainEnum.NOBLEWOMAN)
            return "noblewoman";
        else if (brainEnum == Comphead.CompheadBrainEnum.REDNECK)
            return "redneck";
        else if (brainEnum == Comphead.CompheadBrainEnum.SARGE)
            return "sarge";
        else if (brainEnum == Comphead.CompheadBrainEnum.STUDENT)
            return "student";
        else
            return "Какой-то компьютер";
    }

    /**
     * Two heads are equal when their display names match, whatever their brain or game; hashCode
     * uses the same name, so hash collections see equal heads with equal hashes.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if ((o == null) || (getClass() != o.getClass()))
            return false;

        Comphead comphead = (Comphead) o;

        return name != null ? name.equals(comphead.name)
                : comphead.name == null;

    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }

    /**
     * Uniformly random brain, returned as its lowercase key so generateFromString can turn it back
     * into a head.
     */
    public static String generateBrain() {
        Random random = new Random();
        int i = random.nextInt(Comphead.CompheadBrainEnum.values().length);
        CompheadBrainEnum brainEnum = Comphead.CompheadBrainEnum.values()[i];
        return Comphead.translateBrain(brainEnum);
    }

    /**
     * Lowercase key for a brain, the inverse of translateBrainFromString; null for a null brain.
     */
    public static String translateBrain(CompheadBrainEnum brainEnum) {
        if (brainEnum == Comphead.CompheadBrainEnum.CHEATER)
            return "cheater";
        else if (brainEnum == Comphead.CompheadBrainEnum.GRANNY)
            return "granny";
        else if (brainEnum == Comphead.CompheadBrainEnum.HOMELESS)
            return "homeless";
        else if (brainEnum == Comphead.CompheadBrainEnum.HOOLIGAN)
            return "hooligan";
        else if (brainEnum == Comphead.CompheadBrainEnum.MANAGER)
            return "manager";
        else if (brainEnum == Comphead.CompheadBrainEnum.MILKMAID)
            return "milkmaid";
        else if (brainEnum == Comphead.CompheadBrainEnum.NOBLEWOMAN)
            return "noblewoman";
        else if (brainEnum == Comphead.CompheadBrainEnum.REDNECK)
            return "redneck";
        else if (brainEnum == Comphead.CompheadBrainEnum.SARGE)
            return "sarge";
        else if (brainEnum == Comphead.CompheadBrainEnum.STUDENT)
            return "student";
        else
            return null;
    }

    /**
     * Loads phrases by the brain's lowercase key; a null brain loads nothing.
     */
    public void loadTextesFor(CompheadBrainEnum brainEnum) {
        if (brainEnum == Comphead.CompheadBrainEnum.CHEATER)
            loadPhrases("cheater");
        else if (brainEnum == Comphead.CompheadBrainEnum.GRANNY)
            loadPhrases("granny");
        else if (brainEnum == Comphead.CompheadBrainEnum.HOMELESS)
            loadPhrases("homeless");
        else if (brainEnum == Comphead.CompheadBrainEnum.HOOLIGAN)
            loadPhrases("hooligan");
        else if (brainEnum == Comphead.CompheadBrainEnum.MANAGER)
            loadPhrases("manager");
        else if (brainEnum == Comphead.CompheadBrainEnum.MILKMAID)
            loadPhrases("milkmaid");
        else if (brainEnum == Comphead.CompheadBrainEnum.NOBLEWOMAN)
            loadPhrases("noblewoman");
        else if (brainEnum == Comphead.CompheadBrainEnum.REDNECK)
            loadPhrases("redneck");
        else if (brainEnum == Comphead.CompheadBrainEnum.SARGE)
            loadPhrases("sarge");
        else if (brainEnum == Comphead.CompheadBrainEnum.STUDENT)
            loadPhrases("student");
    }

    public CompheadBrainEnum getBrainEnum() {
        return brain;
    }

    /**
     * Inverse of translateBrain; any other string, including a different capitalization, throws a
     * RuntimeException naming the input, and a null argument throws from br.equals.
     */
    public static Comphead.CompheadBrainEnum translateBrainFromString(String br) {
        if (br.equals("cheater"))
            return Comphead.CompheadBrainEnum.CHEATER;
        else if (br.equals("granny"))
            return Comphead.CompheadBrainEnum.GRANNY;
        else if (br.equals("homeless"))
            return Comphead.CompheadBrainEnum.HOMELESS;
        else if (br.equals("hooligan"))
            return Comphead.CompheadBrainEnum.HOOLIGAN;
        else if (br.equals("manager"))
            return Comphead.CompheadBrainEnum.MANAGER;
        else if (br.equals("milkmaid"))
            return Comphead.CompheadBrainEnum.MILKMAID;
        else if (br.equals("noblewoman"))
            return Comphead.CompheadBrainEnum.NOBLEWOMAN;
        else if (br.equals("redneck"))
            return Comphead.CompheadBrainEnum.REDNECK;
        else if (br.equals("sarge"))
            return Comphead.CompheadBrainEnum.SARGE;
        else if (br.equals("student"))
            return Comphead.CompheadBrainEnum.STUDENT;
        else
            throw new RuntimeException("Непонятно кого переводить в BrainEnum " + br);
    }

    /**
     * Maps each phrase trigger to its lowercase key; null for a null argument.
     */
    public static String translateActionEnum(Comphead.SayActionEnum actionEnum) {
        if (actionEnum == Comphead.SayActionEnum.ATTACK)
            return "attack";
        else if (actionEnum == Comphead.SayActionEnum.RETREAT)
            return "retreat";
        else if (actionEnum == Comphead.SayActionEnum.DEFENCE)
            return "defence";
        else if (actionEnum == Comphead.SayActionEnum.SOURCE)
            return "source";
        else if (actionEnum == Comphead.SayActionEnum.DONT)
            return "dont";
        else if (actionEnum == Comphead.SayActionEnum.END_TURN_REQUEST)
            return "end_turn_request";
        else if (actionEnum == Comphead.SayActionEnum.READY_TO_GO)
            return "ready_to_go";
        else if (actionEnum == Comphead.SayActionEnum.TRAVEL)
            return "travel";
        else if (actionEnum == Comphead.SayActionEnum.HELLO)
            return "hello";
        else if (actionEnum == Comphead.SayActionEnum.GOODBYE)
            return "goodbye";
        else if (actionEnum == Comphead.SayActionEnum.FIRST)
            return "first";
        else if (actionEnum == Comphead.SayActionEnum.SECOND)
            return "second";
        else if (actionEnum == Comphead.SayActionEnum.THIRD)
            return "third";
        else if (actionEnum == Comphead.SayActionEnum.LAST)
            return "last";
        else if (actionEnum == Comphead.SayActionEnum.SIX_BEATED)
            return "six_beated";
        else if (actionEnum == Comphead.SayActionEnum.TRANSFER)
            return "transfer";
        else if (actionEnum == Comphead.SayActionEnum.ARMENIAN)
            return "armenian";
        else if (actionEnum == Comphead.SayActionEnum.POKER)
            return "poker";
        else if (actionEnum == Comphead.SayActionEnum.SECOND_TRY)
            return "second_try";
        else if (actionEnum == Comphead.SayActionEnum.AMERICAN)
            return "american";
        else if (actionEnum == Comphead.SayActionEnum.MAD_TEA_PARTY)
            return "mad_tea_party";
        else if (actionEnum == Comphead.SayActionEnum.ANY_ATTACK)
            return "any_attack";
        else if (actionEnum == Comphead.SayActionEnum.ANY_DEFENCE)
            return "any_defence";
        else if (actionEnum == Comphead.SayActionEnum.COME_ATTACK)
            return "come_attack";
        else if (actionEnum == Comphead.SayActionEnum.COME_TAKE_CARDS)
            return "come_take_cards";
        else if (actionEnum == Comphead.SayActionEnum.COME_DEFENCE)
            return "come_defence";
        else if (actionEnum == Comphead.SayActionEnum.SAD)
            return "sad";
        else if (actionEnum == Comphead.SayActionEnum.HAPPY)
            return "happy";
        else if (actionEnum == Comphead.SayActionEnum.LIGHT_PAUSE)
            return "light_pause";
        else if (actionEnum == Comphead.SayActionEnum.MEDIUM_PAUSE)
            return "medium_pause";
        else if (actionEnum == Comphead.SayActionEnum.HEAVY_PAUSE)
            return "heavy_pause";
        else if (actionEnum == Comphead.SayActionEnum.IM_LOSE_IN_END)
            return "im_lose_in_end";
        else if (actionEnum == Comphead.SayActionEnum.CONGRATULATIONS)
            return "congratulations";
        else if (actionEnum == Comphead.SayActionEnum.LETS_PLAY_AGAIN)
            return "lets_play_again";
        else if (actionEnum == Comphead.SayActionEnum.IM_TAKE_CARD)
            return "im_take_card";
        else if (actionEnum == Comphead.SayActionEnum.LOSE_CARD)
            return "lose_card";
        else if (actionEnum == Comphead.SayActionEnum.EPAULETTES)
            return "epaulettes";
        else if (actionEnum == Comphead.SayActionEnum.LOOKS_LIKE_DRAW)
            return "looks_like_draw";
        else
            return null;
    }

    /**
     * True for seven brains, false for GRANNY, MILKMAID, NOBLEWOMAN and for null.
     */
    public static boolean translateSex(Comphead.CompheadBrainEnum brainEnum) {
        if (brainEnum == Comphead.CompheadBrainEnum.CHEATER)
            return true;
        else if (brainEnum == Comphead.CompheadBrainEnum.GRANNY)
            return false;
        else if (brainEnum == Comphead.CompheadBrainEnum.HOMELESS)
            return true;
        else if (brainEnum == Comphead.CompheadBrainEnum.HOOLIGAN)
            return true;
        else if (brainEnum == Comphead.CompheadBrainEnum.MANAGER)
            return true;
        else if (brainEnum == Comphead.CompheadBrainEnum.MILKMAID)
            return false;
        else if (brainEnum == Comphead.CompheadBrainEnum.NOBLEWOMAN)
            return false;
        else if (brainEnum == Comphead.CompheadBrainEnum.REDNECK)
            return true;
        else if (brainEnum == Comphead.CompheadBrainEnum.SARGE)
            return true;
        else if (brainEnum == Comphead.CompheadBrainEnum.STUDENT)
            return true;
        else
            return false;
    }

    /**
     * Deferred action queued by calculateDefence under the second_try rule; as an inner class it
     * calls startSecondTry on this head's current player.
     */
    public class StartSecondTryAction extends Action {
        public StartSecondTryAction(int interval) {
            super(interval);
        }

        @Override
        public void actionAction() {
            player.startSecondTry();
        }

        /**
         * Creates a new action with the same interval for delayed execution.
         */
        @Override
        public StartSecondTryAction copyForDelayedExecute() {
            return new StartSecondTryAction(interval);
        }
    }
}
