package com.zalrarex.android.cards_house.core;

//waiting times of animation and actions delay
//EVERY TIME IS IN MILLISECONDS
public class TimeConsts {
    /* Action */
    public static int START_SECOND_TRY_ACTION = 1000;

    /* CHESTS */
    //Тайм, в течение которого будет анимирована карта игрока
    public static int CHESTS_START_FROM_ME_ACTION = 2500;
    /**
     * All values are milliseconds. None are final, so any code can reassign them at runtime.
     */
    public static int CHESTS_FLIPPED_ANIMATED_CARD = 1000;
    public static int CHESTS_NEXT_TURN_ACTION = 1500;
    public static int CHESTS_REPEAT_TURN_ACTION = 3000;
    public static int CHESTS_START_COMP_GO_FISH_ACTION = 1500;
    //Time for #chestsAddChest adding
    public static int CHESTS_ADD_CHEST_ANIMATION = 1000;
    /**
     * Derived values are computed once when the class initialises, so reassigning a base later
     * leaves them unchanged. Here 1000 + 10 = 1010, so the action fires just after the animation
     * ends.
     */
    public static int CHESTS_ADD_CHEST_ACTION = CHESTS_ADD_CHEST_ANIMATION + 10;
    //wait for CalculateFavorits unpause
    public static int CHESTS_CALCULATE_WINNER_ACTION = 1200;
    public static int CHESTS_START_COMP_GO_FISH_WITHOUT_CARDS_ACTION = 1100;
    public static int CHESTS_START_NEXT_ACTIVITY_ANIMATION_K = 1500;
    /**
     * 1500 + 10 = 1510, which is 10 ms after the animation length.
     */
    public static int CHESTS_START_NEXT_ACTIVITY_ACTION = CHESTS_START_NEXT_ACTIVITY_ANIMATION_K + 10;
    public static int CHESTS_COMP_REPEAT_TURN_ACTION = 2100;
    public static int CHESTS_GAMER_START_NEXT_TURN_ACTION = 1500;
    public static int CHESTS_GAMER_DARK_EXIT_ANIMATION = 250;
    //Hic, same time for darkExit!
    public static int CHESTS_GAMER_DARK_EXIT_ACTION = CHESTS_GAMER_DARK_EXIT_ANIMATION;
    public static int CHESTS_START_GAME_ACTION = 1500;
    public static int CHESTS_COMP_PRESS_OK_ACTION = 2000;
    public static int CHESTS_COMP_CHOOSE_ATTACK_PARAMETER_ACTION = 1000;
    public static int CHESTS_STOP_SPEAKING_ACTION = 4000;
    /**
     * Shares the stop-speaking delay of 4000 and is fixed at class initialisation.
     */
    public static int CHESTS_LOAD_EXIT_ACTION = CHESTS_STOP_SPEAKING_ACTION;
    public static int CHESTS_COME_ON_ACTION = 6000;
    public static int CHESTS_COME_DELAYED_GAME_ACTION = 6000;
    public static int CHESTS_THE_END_LENGTH = 2000;
    public static int CHESTS_SETTINGS_STOP_NO_LIFES_LEFT_ACTION = 3500;

    /* DURAK */
    //Время, в течении которого можно будет увидеть, что у отбившегося карты никого не обнажены
    public static int DURAK_RETURN_UNRUFF_CARDS_ACTION = 400;
    /**
     * Waits 10000, which is ten seconds.
     */
    public static int DURAK_JUDGE_SAYS_TAKE_CARDS_ACTION = 10000;
    public static int DURAK_RUFF_CARD_ANIMATION = 300;
    //действие может произойти после анимации, либо можно сделать более долгим ожидание
    public static int DURAK_RUFF_CARD_ACTION = DURAK_RUFF_CARD_ANIMATION + 200;
    public static int DURAK_FINISH_CHIPPING_ACTION = 1000;
    public static int DURAK_CONGRATULATIONS_ACTION = 1000;
    public static int DURAK_IM_LOSE_IN_END_ACTION = 5000;
    public static int DURAK_LETS_PLAY_ACTION = 4000;
    public static int DURAK_LETS_PLAY_ACTION_ADD = 2000;
    public static int DURAK_COME_ATTACK_ACTION = 10000;
    public static int DURAK_COME_DEFENCE_ACTION = 10000;
    public static int DURAK_START_TURN_ANIMATION_K = 750;
    /**
     * Equal to the start-turn animation length of 750, so the stop action coincides with the
     * animation end.
     */
    public static int DURAK_STOP_START_TURN_ANIMATION_ACTION = DURAK_START_TURN_ANIMATION_K;
    public static int DURAK_COMP_GENERATED_ANIMATION_INTERVAL = 750;
    public static int DURAK_COMP_TRANSFER_CARD_ACTION = 1000;
    public static int DURAK_COMP_FIRST_ATTACK_INTERVAL_ACTION = 1000;
    public static int DURAK_COMP_ANY_DEFENCE_INTERVAL_ACTION = 1000;
    public static int DURAK_COMP_ATTACK_AND_SOURCE_INTERVAL_ACTION = 3000;
    /**
     * Copies the attack-and-source interval of 3000.
     */
    public static int DURAK_COMP_ELSE_INTERVAL_ACTION = DURAK_COMP_ATTACK_AND_SOURCE_INTERVAL_ACTION;
    public static int DURAK_COMP_SAY_RETREAT_ACTION = 1000;
    public static int DURAK_COMP_START_RETREAT_ACTION = 3000;
    /**
     * 3000 + 500 = 3500.
     */
    public static int DURAK_COMP_RETREAT_ACTION = DURAK_COMP_START_RETREAT_ACTION + 500;
    /**
     * 3500 - 3000 = 500. This tracks only the +500 offset on the line above, so changing that
     * offset changes this delta.
     */
    public static int DURAK_COMP_RETREAT_DELTA_ACTION = DURAK_COMP_RETREAT_ACTION - 3000;
    public static int DURAK_COMP_TAKE_FROM_DECK_DEFENCE_CARD_ACTION = 1000;
    public static int DURAK_DISABLE_SHOW_RUFFS_ACTION = 2000;
    public static int DURAK_PLAYER_WINS_ACTION = 2000;
    public static int DURAK_DRAW_GAME_ACTION = 2000;
    public static int DURAK_NEXT_TURN_ACTION = 2000;
    public static int DURAK_START_FROM_ME_ON_UNRUFF_CALCULATING_ACTION = 2000;
    public static int DURAK_START_FROM_ME_ON__ANOTHER_UNRUFF_CALCULATING_ACTION = 1000;
    public static int DURAK_STOP_TALKING_JUDGE_ACTION = 5000;
    public static int DURAK_BEAUTIFUL_CLEAR_ANIMATION = 500;
    public static int DURAK_ANIMATE_MAD_PARTY_ACTION = 2000;
    /**
     * Animation and action are the same length, 2000.
     */
    public static int DURAK_ANIMATE_MAD_PARTY_ANIMATION = DURAK_ANIMATE_MAD_PARTY_ACTION;
    public static int DURAK_VIEW_CARD_ACTION = 2000;
    public static int DURAK_START_FROM_ME_ACTION = 2500;
    public static int DURAK_CALCULATE_FIRST_ATTACKING_ACTION = 3000;
    public static int DURAK_RESULTS_TABLE_ACTION = 3000;
    public static int DURAK_STOP_SPEAKING_ACTION = 4000;
    public static int DURAK_COMP_RETREAT_WHEN_SECOND_TRY_ACTION = 4000;
    public static int DURAK_REORDER_HAND_ACTION = 500;
    public static int DURAK_NEW_CARD_FROM_DECK_ACTION = 500;
    public static int DURAK_START_GET_CARDS_FROM_DECK_ACTION = 500;
    public static int DURAK_TAKE_CARDS_ACTION = 500;
    public static int DURAK_SEND_CARDS_TO_DECK_ACTION = 500;
    public static int DURAK_SEND_CARD_TO_COMPUTER_ANIMATION = 500;
    public static int DURAK_SEND_CARD_TO_COMPUTER_ACTION = 800;
    public static int DURAK_ANIMATE_TAKED_FROM_DECK_CARD_ACTION = 500;
    public static int DURAK_SEND_CARD_TO_PLAYER_ACTION = 600;
    public static int DURAK_ANIMATE_NEW_CARD_FROM_DECK_ON_UNRUFF_TAKEOVER_ACTION = 400;
    //интервал для спама красного и зелёного крестов
    public static int DURAK_AXE_SIGN_INTERVAL = 5000;

    //время работы анимации "начинает первый, кто..."
    public static int DURAK_WHOS_FIRST_WORKING = 3000;
    //время до возвращения травящей открытой карты(шрина делается в размещении карт, например в sendCardToComputer)
    public static int DURAK_RETURN_TRAVEL_CARD = 1000;
    //время работы анимации "First attack - card chooser"
    public static int DURAK_CARD_CHOOSER_FIRST_ATTACK = 1000;
    //время работы анимации "SOURCE - card chooser"
    public static int DURAK_CARD_CHOOSER_SOURCE = 2500;
    //аналогично, интервал выбора отображаемой в центре карты в ожидании игрока
    public static int DURAK_CARD_AMERICAN = 1500;
    //время работы анимации "attack - card chooser" для игрока
    public static int DURAK_CARD_CHOOSER_ATTACK = 1500;
    //время работы анимации "defence - card chooser" для игрока
    public static int DURAK_CARD_CHOOSER_DEFENCE = 2500;
    //время первого подкидывания карты компом для первой атаки (например десятки)
    public static int DURAK_COMP_FIRST_ATTACK_ADD = 1000;

    /* Subdrawer */
    public static int LOADING_SUBDRAWER_DO_WHEN_READY_ANIMATION = 250;
    //hic, same time for darkEnd!!
    public static int LOADING_SUBDRAWER_DO_WHEN_READY_ACTION = LOADING_SUBDRAWER_DO_WHEN_READY_ANIMATION * 2;

    /* KING */
    //Time for #distribute animation if one person facet
    public static int KING_NEXT_DISTRIBUTION_ACTION = 100;
    //compDrawNextAction to sendCard
    public static int KING_NEXT_ROUND_ACTION = 710;
    public static int KING_NEXT_STAGE_ACTION = 500;
    public static int KING_SHOW_SCORE_ANIMATION = 1000;
    public static int KING_START_FROM_ME_ACTION = 2500;
    public static int KING_STOP_SPEAKING_ACTION = 4000;
    public static int KING_NEXT_CARD_ACTION = 300;
    /**
     * The first distribution uses the per-card delay of 300.
     */
    public static int KING_FIRST_DISTRIBUTION_ACTION = KING_NEXT_CARD_ACTION;
    public static int KING_COME_ON_ACTION = 6000;
    //Time to deal the cards and the be sure for damn process #checkMaySkipStage when wait for #tryStartSecondTry!!!!!
    //this time must be bigger(not equal*!) then time for 2 distributions by 4 players
    public static int KING_START_STAGE_ACTION = 2000;
    //included Space key holding out!!!
    //[Не могу включить time для пробела, так как если игрок нажатием пробела хочет скипнуть этап то таймер не должен ему мешать]
    public static int KING_THE_END_ANIMATION_LENGTH = 9000;
    public static int KING_THE_END_CELL_LENGTH = 500;
    /**
     * These PYRAMID_ values sit inside the KING block, but they are separate from the Pyramid
     * section below.
     */
    public static int PYRAMID_FIRE_CARD_ACTION = 1000;
    public static int PYRAMID_LOSE_RED_CURTAIN_ACTION = 3010;

    /* Pyramid */
    public static int PYRAMID_MOVING_ANIMATION = 3000;
    /**
     * Uses 1000 as its base value.
     */
    public static int PYRAMID_RED_CURTAIN_K = 1000;

    //опять костыль без анимации, таймер для отрисовки кадров
    public static int PYRAMID_ROTATION_ANIMATION = 30000;

    /* SCIENCE */
    public static int DURAK_SCIENCE_ADD_RULE_ACTION = 1000;
    public static int DURAK_SCIENCE_DARK_ACTION = 250;
    public static int DURAK_SCIENCE_NOT_ENOUGH_MONEY_ALERT_DISABLER_ACTION = 3000;
    public static int DURAK_SCIENCE_NOT_ENOUGH_LIFES_ALERT_DISABLER_ACTION = 3000;
    public static int DURAK_SCIENCE_RULE_NOT_BUYED_DISABLER_ACTION = 3000;
    public static int DURAK_SCIENCE_NULLIFY_ASYNC_TASK_ACTION = 3000;

    /* LOTTERY */
    public static int LOTTERY_NEXT_PHASE_ANIMATION_DELAYED_ACTION = 1000;
    public static int LOTTERY_COME_TAP_ACTION = 10000;

    /* MAIN MENU */
    //animates subDrawersIn when secondPushAnimator will be turned
    public static int MAIN_START_DELAYED_NEXT_SCREEN_ACTION = 500;
    public static int MAIN_LOADING_ANIMATION = 250;
    public static int MAIN_ANIMATION_ANIMATION = 500;
    public static int MAIN_LIGHT_RAYS_K_LENGTH = 2000;

    /* Комп должен выбирать разное время остановки, чтобы игровой процесс не был монотонным!!!*/
    public static int LIGHT_PAUSE = 15000;
    /**
     * The three pauses are 15, 30 and 50 seconds.
     */
    public static int MEDIUM_PAUSE = 30000;
    public static int HEAVY_PAUSE = 50000;
}
