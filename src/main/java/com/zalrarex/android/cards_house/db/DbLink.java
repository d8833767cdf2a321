/*
 * Keeps the card games' player state in one SQLite database: mode statuses for durak and chests,
 * lives per game that refill over time, profile money and coins, statistics, locked opponents,
 * arenas and shirts, and a one-row settings table of flags, volumes and purchases. onCreate builds
 * twelve tables and seeds most of them from enums and hard-coded maps. onUpgrade copies progress
 * into temporary backup tables, drops the schema and calls onCreate, which restores that progress
 * while thisIsUpgrade is set. Most methods open the database, run one string-built statement and
 * close it. Purchase flags are cached in two maps that the lives methods consult.
 */
package com.zalrarex.android.cards_house.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalrarex.android.cards_house.ai.Comphead;
import com.zalrarex.android.cards_house.chests.ChestsRules;
import com.zalrarex.android.cards_house.core.DurakStatistics;
import com.zalrarex.android.cards_house.core.Profile;
import com.zalrarex.android.cards_house.durak.Rules;
import com.zalrarex.android.cards_house.graphics.Coords;
import com.zalrarex.android.cards_house.graphics.Drawer;
import com.zalrarex.android.cards_house.main.Main;
import com.zalrarex.android.cards_house.main.Main.GameEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Extends SQLiteOpenHelper, so the first getReadableDatabase or getWritableDatabase call on a
 * device decides which hook runs. onCreate runs when no database file exists. onUpgrade runs when
 * the stored version is lower than DATABASE_VERSION. The constructor already makes such a call
 * through updatePurchases.
 */
public class DbLink extends SQLiteOpenHelper {
    /**
     * File name of the database in the app's private storage. Renaming it would make the helper
     * create a fresh, empty-progress database instead of upgrading the old one.
     */
    private static final String DATABASE_NAME = "cardello.db";
    /**
     * Raising this number makes onUpgrade run on installed databases. That is the only way edits
     * to the seed data in onCreate reach them: prices, profits, lives intervals or new modes.
     * Existing progress survives through the backup tables.
     */
    private static final int DATABASE_VERSION = 90;
    /**
     * The table-name constants must stay equal to the names written literally inside the CREATE
     * strings and inside several raw queries. Renaming only the constant breaks those queries.
     */
    public static final String STATUSES_TABLE_NAME = "statuses";
    public static final String MODES_TABLE_NAME = "modes";
    public static final String CHESTS_MODES_TABLE_NAME = "chests_modes";
    /**
     * Column shared by both the modes and chests_modes tables. It holds a statuses _id that writes
     * look up by status name.
     */
    public static final String MODES_STATUS_ID = "status_id";
    public static final String MODES_PRICE = "price";
    public static final String MODES_PROFIT = "profit";
    public static final String BRAINS_TABLE_NAME = "brains";
    public static final String ACTIONS_TABLE_NAME = "actions";
    public static final String PROFILE_TABLE_NAME = "profile";
    public static final String STATISTICS_TABLE_NAME = "statistics";
    public static final String LOCKEDS_TABLE_NAME = "lockeds";
    public static final String LOCKED_TYPES_TABLE_NAME = "locked_types";
    public static final String LOCKED_TYPE_ID = "locked_type_id";

    /**
     * Columns of games_lifes. last_game_date and add_life_interval are compared with
     * System.currentTimeMillis, so both are milliseconds.
     */
    public static final String GAMES_LIFES_TABLE_NAME = "games_lifes";
    public static final String LIFES_NUM = "lifes_num";
    public static final String LIFES_MAX = "lifes_max";
    public static final String LAST_GAME_DATE = "last_game_date";
    public static final String ADD_LIFE_INTERVAL = "add_life_interval";
    public static final String GAME_LENGTH = "game_length";
    public static final String INNER_STATISTICS_TABLE_NAME = "inner_statistics";
    public static final String LOCKED_STATUS = "locked_status";
    public static final String ETC_TABLE_NAME = "etc";

    /**
     * Names the autoincrement key column used by every table created here.
     */
    public static final String UID = "_id";
    public static final String NAME = "name";


    /**
     * One row per durak rule from Rules.getAllRules. status_id is filled by a subquery on statuses
     * by name, so its numeric value never needs to be known in Java. price and profit are copied
     * from the Java maps at creation.
     */
    private static final String SQL_CREATE_MODES_TABLE = "CREATE TABLE modes (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "name VARCHAR(255)," +
            "price INT," +
            "profit INT, " +
            "status_id VARCHAR(255)," +
            "FOREIGN KEY(status_id) REFERENCES statuses(_id)" +
            ");";

    /**
     * Same layout as modes, with one row per rule from ChestsRules.getAllRules. The two tables
     * share the statuses rows.
     */
    private static final String SQL_CREATE_CHESTS_MODES_TABLE = "CREATE TABLE chests_modes (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "name VARCHAR(255)," +
            "price INT," +
            "profit INT, " +
            "status_id VARCHAR(255)," +
            "FOREIGN KEY(status_id) REFERENCES statuses(_id)" +
            ");";


    /**
     * Holds the four status names written by generateStatuses. Those names must match both
     * translateStatus methods, because every status lookup here joins on the name.
     */
    private static final String SQL_CREATE_STATUSES_TABLE = "CREATE TABLE statuses (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "name VARCHAR(255)" +
            ");";

    private static final String SQL_DELETE_STATUSES = "DROP TABLE IF EXISTS statuses;";
    private static final String SQL_DELETE_MODES = "DROP TABLE IF EXISTS modes;";
    private static final String SQL_DELETE_CHESTS_MODES = "DROP TABLE IF EXISTS chests_modes;";
    private static final String SQL_DELETE_BRAINS = "DROP TABLE IF EXISTS brains;";
    private static final String SQL_DELETE_ACTIONS = "DROP TABLE IF EXISTS actions;";
    private static final String SQL_DELETE_PROFILE = "DROP TABLE IF EXISTS profile;";
    private static final String SQL_DELETE_STATISTICS = "DROP TABLE IF EXISTS statistics;";
    private static final String SQL_DELETE_LOCKEDS = "DROP TABLE IF EXISTS lockeds;";
    private static final String SQL_DELETE_LOCKED_TYPES = "DROP TABLE IF EXISTS locked_types;";
    private static final String SQL_DELETE_INNER_STATISTICS_TYPES = "DROP TABLE IF EXISTS inner_statistics;";
    private static final String SQL_DELETE_GAMES_LIFES = "DROP TABLE IF EXISTS games_lifes;";
    private static final String SQL_DELETE_ETC = "DROP TABLE IF EXISTS etc;";


    /**
     * One row per CompheadBrainEnum value. generateBrainsEntries writes only the name, so talkable
     * stays NULL.
     */
    private static final String SQL_CREATE_BRAINS_TABLE = "CREATE TABLE brains (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "name VARCHAR(255)," +
            "talkable INTEGER" +
            ");";

    private static final String SQL_CREATE_ACTIONS_TABLE = "CREATE TABLE actions (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "name VARCHAR(255)" +
            ");";

    /**
     * Expected to hold exactly one row, inserted by onCreate. The money and coin UPDATEs here
     * carry no WHERE clause and would change every row if there were more than one.
     */
    private static final String SQL_CREATE_PROFILE_TABLE = "CREATE TABLE profile (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "name VARCHAR(255), " +
            "game_money INTEGER, " +
            "online_money INTEGER, " +
            "real_money INTEGER, " +
            "date_profile_started DATETIME, " +
            "starts_today INTEGER," +
            "date_for_starts_today DATE," +
            "coins INTEGER" +
            ");";

    /**
     * A single row of 36 counters, all zero at creation through createStatistics. The add and
     * update methods read and rewrite that row.
     */
    private static final String SQL_CREATE_STATISTICS_TABLE = "CREATE TABLE statistics (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "durak_time_played INTEGER," +
            "durak_games_played INTEGER," +
            "durak_games_wins INTEGER," +
            "durak_games_fooled INTEGER," +
            "durak_games_drawed INTEGER," +
            "durak_cards_holded INTEGER," +
            "durak_cards_throwed INTEGER," +
            "durak_cards_taked INTEGER," +
            "durak_from_deck_cards_taked INTEGER," +
            "durak_cards_teetered INTEGER," +
            "durak_cards_transfered INTEGER," +
            "durak_bribes_started INTEGER," +
            "durak_bribes_taked INTEGER," +
            "durak_bribes_defeated INTEGER," +
            "pyramid_time_played INTEGER," +
            "pyramid_games_played INTEGER," +
            "pyramid_games_winned INTEGER," +
            "pyramid_games_loosed INTEGER," +
            "pyramid_cards_out INTEGER," +
            "pyramid_chains INTEGER," +
            "pyramid_longest_chain INTEGER," +
            "chests_time_played INTEGER," +
            "chests_games_played INTEGER," +
            "chests_games_winned INTEGER," +
            "chests_games_loosed INTEGER," +
            "chests_chests_collected INTEGER," +
            "chests_cards_guessed INTEGER," +
            "king_time_played INTEGER," +
            "king_games_played INTEGER," +
            "king_games_winned INTEGER," +
            "king_games_loosed INTEGER," +
            "king_first_was INTEGER," +
            "king_second_was INTEGER," +
            "king_third_was INTEGER," +
            "king_fourst_was INTEGER," +
            "king_score_balance INTEGER" +
            ");";

    /**
     * Gains one row for each addGameLength call. Nothing here updates or trims it, and onUpgrade
     * drops it without a backup.
     */
    private static final String SQL_CREATE_INNER_STATISTICS_TABLE = "CREATE TABLE inner_statistics (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "game_length INT" +
            ");";

    /**
     * locked_status is 1 for unlocked and 0 for locked. locked_type_id is found through a subquery
     * on locked_types by name. Names are unique only within a type, not across the table.
     */
    private static final String SQL_CREATE_LOCKEDS_TABLE = "CREATE TABLE lockeds (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "name VARCHAR(255), " +
            "locked_type_id INTEGER, " +
            "locked_status INTEGER " +
            ");";

    private static final String SQL_CREATE_LOCKED_TYPES_TABLE = "CREATE TABLE locked_types (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "name VARCHAR(255) " +
            ");";

    /**
     * One row per game, keyed by game_name through translateGameEnum. lifes_max is declared
     * VARCHAR, but it is written as a number and read with getInt.
     */
    private static final String SQL_CREATE_GAMES_LIFES_TABLE = "CREATE TABLE games_lifes (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "game_name VARCHAR(255)," +
            "lifes_num INT," +
            "last_game_date INT, " +
            "add_life_interval INT, " +
            "lifes_max VARCHAR(255)" +
            ");";

    /**
     * A single settings row. Boolean flags are stored as 1 or 0, and every reader treats only 1 as
     * true. Volumes are stored as integers from 0 to 100. what_durak uses 0, 1 and 2 for the
     * WhatDurakEnum values.
     */
    private static final String SQL_CREATE_ETC_TABLE = "CREATE TABLE etc (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "science_x INT, " +
            "science_y INT, " +
            "science_zoom INT, " +
            "what_durak INT, " +
            "lottery_instruction_flag INT, " +
            "science_demo_flag INT, " +
            "chests_buyed INT, " +
            "king_buyed INT, " +
            "pyramid_wins_before_lottery INT, " +
            "pyramid_wins_now INT, " +
            "durak_wins_before_lottery INT, " +
            "chests_wins_before_lottery INT, " +
            "king_wins_before_lottery INT, " +
            "poly_attack_instruction_flag INT, " +
            "armenian_instruction_flag INT, " +
            "second_try_instruction_flag INT, " +
            "poker_instruction_flag INT, " +
            "any_attack_instruction_flag INT, " +
            "sound_on INT, " +
            "music_on INT, " +
            "sound_volume INT, " +
            "music_volume INT, " +
            "ad_free INT, " +
            "unlimited_pyramid_lifes INT, " +
            "unlimited_durak_lifes INT, " +
            "unlimited_chests_lifes INT, " +
            "unlimited_king_lifes INT, " +
            "permanent_durak_triple INT" +
            ");";

    /**
     * Lazy cache filled by getPriceForMode on its first call. It stays null until then.
     */
    public HashMap<String, Integer> prices_for_modes;
    /**
     * Lazy cache filled by getPriceForChestsMode; unknown names read as price 0.
     */
    public HashMap<String, Integer> prices_for_chests_modes;
    /**
     * Lazy cache filled by getProfitForChestsMode.
     */
    public HashMap<String, Integer> profits_for_chests_modes;


    /**
     * Mode lifecycle as the code moves it. NOT_LEARNING becomes LEARNING in updateLearnedModes
     * once all prerequisites are owned. LEARNING becomes BUYED in buyMode. BUYED and ON then swap
     * through turnModeOn and turnModeOff.
     */
    public enum StatusesEnum {NOT_LEARNING, LEARNING, BUYED, ON}
    /**
     * Each value is stored in lockeds under the word returned by translateOpponentsNumber.
     */
    public enum OpponentsNumberEnum {ONE, TWO, THREE}


    /**
     * Names of the four locked_types rows. Queries pick a category of lockeds by matching these
     * names.
     */
    public static final String ARENA_TYPE_NAME = "arenaType";
    public static final String SHIRTS_TYPE_NAME = "shirtsType";
    public static final String OPPONENTS_TYPE_NAME = "opponentsType";
    public static final String OPPONENTS_NUMBER_TYPE_NAME = "opponentsNumberType";
    public static final String WHAT_DURAK = "what_durak";
    /**
     * Stored in etc.what_durak as 0 for START, 1 for NO and 2 for YES. generateEtc starts at 0.
     */
    public enum WhatDurakEnum {START, NO, YES}

    public static final String BRAINS_TALKABLE = "talkable";

    Context mContext;

    /**
     * Filled on first use by getProfile, from the first profile row's name.
     */
    public Profile profile;
    public static final String COINS = "coins";

    public static final String DATE_FOR_STARTS_TODAY = "date_for_starts_today";
    public static final String DATE_PROFILE_STARTED = "date_profile_started";
    public static final String STARTS_TODAY = "starts_today";

    public static final String ANY_ATTACK_INSTRUCTION_FLAG = "any_attack_instruction_flag";
    public static final String POLY_ATTACK_INSTRUCTION_FLAG = "poly_attack_instruction_flag";
    public static final String ARMENIAN_INSTRUCTION_FLAG = "armenian_instruction_flag";
    public static final String SECOND_TRY_INSTRUCTION_FLAG = "second_try_instruction_flag";
    public static final String POKER_INSTRUCTION_FLAG = "poker_instruction_flag";

    public static final String LOTTERY_INSTRUCTION_FLAG = "lottery_instruction_flag";
    public static final String SCIENCE_X = "science_x";
    public static final String SCIENCE_Y = "science_y";
    public static final String SCIENCE_ZOOM = "science_zoom";
    public static final String SCIENCE_DEMO_FLAG = "science_demo_flag";

    public static final String DURAK_GAME_NAME = "durak";
    public static final String PYRAMID_GAME_NAME = "pyramid";
    public static final String CHESTS_GAME_NAME = "chests";
    public static final String KING_GAME_NAME = "king";

    /**
     * Evaluates to "durak_main", the root entry of the prerequisite table. updateLearnedModes
     * skips it as a requirement that is always met.
     */
    public static final String DURAK_MAIN = DURAK_GAME_NAME + "_" + "main";

    public static final String MUSIC_ON = "music_on";
    public static final String SOUND_ON = "sound_on";

    public static final String MUSIC_VOLUME = "music_volume";
    public static final String SOUND_VOLUME = "sound_volume";

    public static final String AD_FREE = "ad_free";
    public static final String GAME_MONEY = "game_money";
    public static final String ONLINE_MONEY = "online_money";
    public static final String REAL_MONEY = "real_money";

    public static final String CHESTS_BUYED = "chests_buyed";
    public static final String KING_BUYED = "king_buyed";

    public static final String PYRAMID_WINS_BEFORE_LOTTERY = "pyramid_wins_before_lottery";
    public static final String DURAK_WINS_BEFORE_LOTTERY = "durak_wins_before_lottery";
    public static final String CHESTS_WINS_BEFORE_LOTTERY = "chests_wins_before_lottery";
    public static final String KING_WINS_BEFORE_LOTTERY = "king_wins_before_lottery";

    public static final String PYRAMID_WINS_NOW = "pyramid_wins_now";

    public static final String CHESTS_TIME_PLAYED = "chests_time_played";
    public static final String CHESTS_GAMES_PLAYED = "chests_games_played";
    public static final String CHESTS_GAMES_WINNED = "chests_games_winned";
    public static final String CHESTS_GAMES_LOOSED = "chests_games_loosed";
    public static final String CHESTS_CHESTS_COLLECTED = "chests_chests_collected";
    public static final String CHESTS_CARDS_GUESSED = "chests_cards_guessed";

    public static final String UNLIMITED_PYRAMID_LIFES = "unlimited_pyramid_lifes";
    public static final String UNLIMITED_DURAK_LIFES = "unlimited_durak_lifes";
    public static final String UNLIMITED_CHESTS_LIFES = "unlimited_chests_lifes";
    public static final String UNLIMITED_KING_LIFES = "unlimited_king_lifes";

    public static final String PERMANENT_DURAK_TRIPLE = "permanent_durak_triple";

    public static final String KING_TIME_PLAYED = "king_time_played";
    public static final String KING_GAMES_PLAYED = "king_games_played";
    public static final String KING_GAMES_WINNED = "king_games_winned";
    public static final String KING_GAMES_LOOSED = "king_games_loosed";
    public static final String KING_FIRST_WAS = "king_first_was";
    public static final String KING_SECOND_WAS = "king_second_was";
    public static final String KING_THIRD_WAS = "king_third_was";
    public static final String KING_FOURST_WAS = "king_fourst_was";
    public static final String KING_SCORE_BLANCE = "king_score_balance";



    public static final String PYRAMID_TIME_PLAYED = "pyramid_time_played";
    public static final String PYRAMID_GAMES_PLAYED = "pyramid_games_played";
    public static final String PYRAMID_GAMES_WINNED = "pyramid_games_winned";
    public static final String PYRAMID_GAMES_LOOSED = "pyramid_games_loosed";
    public static final String PYRAMID_CARDS_OUT = "pyramid_cards_out";
    public static final String PYRAMID_CHAINS = "pyramid_chains";
    public static final String PYRAMID_LONGEST_CHAIN = "pyramid_longest_chain";

    public static final String DURAK_TIME_PLAYED = "durak_time_played";
    public static final String DURAK_GAMES_PLAYED = "durak_games_played";
    public static final String DURAK_GAMES_WINS = "durak_games_wins";
    public static final String DURAK_GAMES_FOOLED = "durak_games_fooled";
    public static final String DURAK_GAMES_DRAWED = "durak_games_drawed";
    public static final String DURAK_CARDS_HOLDED = "durak_cards_holded";
    public static final String DURAK_CARDS_THROWED = "durak_cards_throwed";
    public static final String DURAK_CARDS_TAKED = "durak_cards_taked";
    public static final String DURAK_FROM_DECK_CARDS_TAKED = "durak_from_deck_cards_taked";
    public static final String DURAK_CARDS_TEETERED = "durak_cards_teetered";
    public static final String DURAK_CARDS_TRANSFERED = "durak_cards_transfered";
    public static final String DURAK_BRIBES_STARTED = "durak_bribes_started";
    public static final String DURAK_BRIBES_TAKED = "durak_bribes_taked";
    public static final String DURAK_BRIBES_DEFEATED = "durak_bribes_defeated";


    /**
     * Cache from each game to its unlimited-lives flag, rebuilt by updatePurchases. setGameLifes,
     * loseGameLife, addGameLife and isUnlimitedLifesBuyed unbox these values, so they need the map
     * filled first.
     */
    public HashMap<GameEnum, Boolean> purchasedGames;


    public static final String GAME_NAME = "game_name";

    /**
     * Stays null unless set from outside before onCreate runs. When it holds
     * statistics/pyramid_games_played, onCreate parses that string and replays that many pyramid
     * wins.
     */
    public HashMap<String, HashMap<String, String>> forUpgradeMap = null;
    public HashMap<String, HashMap<String, String>> phrases;

    /**
     * Constructing the helper already opens the database. updatePurchases reads etc, which runs
     * onCreate or onUpgrade first if needed, so the purchase caches are ready as soon as the
     * object exists.
     */
    public DbLink(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        updatePurchases();
    }


    /**
     * Returns 1 for the three brains available from the start and 0 for the others. createLockeds
     * writes the result as locked_status.
     */
    public int defaultBrainIsUnlocked(Comphead.CompheadBrainEnum brain) {
        int result = 0;

        if(brain == Comphead.CompheadBrainEnum.HOMELESS ||
                brain == Comphead.CompheadBrainEnum.REDNECK ||
                brain == Comphead.CompheadBrainEnum.MILKMAID) {
            result = 1;
        }

        return result;
    }


    /**
     * Returns 1 for BLUE_OILCLOTH and GRASS. That guarantees getUnlockedArenas finds rows on a
     * fresh database instead of throwing.
     */
    public int defaultArenaIsUnlocked(Drawer.ArenaEnum arenaEnum) {
        int result = 0;

        if(arenaEnum == Drawer.ArenaEnum.BLUE_OILCLOTH ||
                arenaEnum == Drawer.ArenaEnum.GRASS) {
            result = 1;
        }

        return result;
    }


    /**
     * Returns the names of every still-locked entry, with status 0, across all four locked types.
     * Only the name column is read into the list; the type id is selected but not returned.
     */
    public List<String> getLockeds() {
        SQLiteDatabase sqdb = this.getReadableDatabase();

        String query = "SELECT " + NAME + ", " + LOCKED_TYPE_ID + " FROM " + LOCKEDS_TABLE_NAME + " WHERE " + LOCKED_STATUS + " = 0;";

        Cursor cursor;
        cursor = sqdb.rawQuery(query, null);

        List<String> lockeds = new ArrayList<>();

        while(cursor.moveToNext()) {
            lockeds.add(cursor.getString(cursor.getColumnIndex(NAME)));
        }

        cursor.close();
        sqdb.close();

        return lockeds;
    }


    /**
     * Returns 1 for every value, so all three opponent counts start unlocked. On a fresh database
     * getMaxOpponentsNumber returns 3.
     */
    public int defaultOpponentsNumberIsUnlocked(OpponentsNumberEnum opponentsNumberEnum) {
        int result = 1;

        return result;
    }


    /**
     * Only SHIRT_CLASSIC starts unlocked, which keeps getUnlockedShirts from throwing on a fresh
     * database.
     */
    public int defaultShirtIsUnlocked(Drawer.ShirtEnum shirtEnum) {
        int result = 0;

        if(shirtEnum == Drawer.ShirtEnum.SHIRT_CLASSIC) {
            result = 1;
        }

        return result;
    }


    /**
     * Runs inside onCreate on the database it is given. It inserts one brains row per
     * CompheadBrainEnum value, named by Comphead.translateBrain.
     */
    public void generateBrainsEntries(SQLiteDatabase db) {

        for(Comphead.CompheadBrainEnum brain : Comphead.CompheadBrainEnum.values()) {
            db.execSQL("INSERT INTO brains ( name)" +
                    " VALUES ('" + Comphead.translateBrain(brain) + "'); ");
        }
    }


    /**
     * Seeds one lives row per game, starting full and stamped with the current time. Intervals are
     * in milliseconds. Pyramid gets 5 lives refilling every 180000 ms, or 3 minutes. Durak gets 4
     * every 300000 ms, Chests 2 every 300000 ms and King 3 every 420000 ms, or 7 minutes.
     */
    public void generateGamesLifes(SQLiteDatabase db) {
        int lifes = 5;

        db.execSQL("INSERT INTO games_lifes ( game_name, lifes_num, last_game_date, add_life_interval, lifes_max)" +
                " VALUES ('" + translateGameEnum(GameEnum.PYRAMID) + "', " + lifes + ", " + System.currentTimeMillis() + ", 180000, 5); ");

        lifes = 4;
        db.execSQL("INSERT INTO games_lifes ( game_name, lifes_num, last_game_date, add_life_interval, lifes_max)" +
                " VALUES ('" + translateGameEnum(GameEnum.DURAK) + "', " + lifes + ", " + System.currentTimeMillis() + ", 300000, 4); ");

        lifes = 2;
        db.execSQL("INSERT INTO games_lifes ( game_name, lifes_num, last_game_date, add_life_interval, lifes_max)" +
                " VALUES ('" + translateGameEnum(GameEnum.CHESTS) + "', " + lifes + ", " + System.currentTimeMillis() + ", 300000, 2); ");

        lifes = 3;
        db.execSQL("INSERT INTO games_lifes ( game_name, lifes_num, last_game_date, add_life_interval, lifes_max)" +
                " VALUES ('" + translateGameEnum(GameEnum.KING) + "', " + lifes + ", " + System.currentTimeMillis() + ", 420000, 3); ");
    }


    /**
     * Inserts the single etc row. Science x and y start at 0 with zoom 20, and what_durak starts
     * at 0, which is START. The science demo flag, the wins-before-lottery counters and five
     * instruction flags start at 1. Sound and music are on at volume 50, read back as 0.5f.
     * Ad-free, the unlimited-lives purchases, the durak triple and the chests and king ownership
     * start at 0.
     */
    public void generateEtc(SQLiteDatabase db) {
        int flag;

        flag = 0;
        int buyed_int = 50;

        db.execSQL("INSERT INTO etc ( science_x, science_y, science_zoom, what_durak," +
                " lottery_instruction_flag, science_demo_flag, chests_buyed, king_buyed, pyramid_wins_before_lottery," +
                " pyramid_wins_now, durak_wins_before_lottery, chests_wins_before_lottery, king_wins_before_lottery," +
                " poly_attack_instruction_flag, armenian_instruction_flag, second_try_instruction_flag, poker_instruction_flag," +
                " any_attack_instruction_flag, sound_on, music_on, sound_volume, music_volume, ad_free, unlimited_pyramid_lifes, unlimited_durak_lifes, " +
                "unlimited_chests_lifes, unlimited_king_lifes, permanent_durak_triple)" +
                " VALUES (0, 0, 20, 0, " + flag + ", 1, " + flag + ", " + flag +
                ", 1, 0, 1, 1, 1 , 1, 1, 1 , 1, 1 , 1, 1, " + buyed_int + ", "
                + buyed_int + ", " + flag + ", " + flag + ", " + flag + ", " + flag + ", " + flag + ", " + flag + ");");
    }

    /**
     * Marks one durak mode as active. This does not check that the mode was bought, and it leaves
     * other ON modes unchanged.
     */
    public void turnModeOn(String modeName) {
        SQLiteDatabase sqdb = this.getWritableDatabase();
        String result = "UPDATE modes SET status_id = (SELECT _id FROM statuses WHERE name = '" + translateStatus(StatusesEnum.ON) + "') WHERE name = '" + modeName + "';";
        sqdb.execSQL(result);
        sqdb.close();
    }

    /**
     * Maps each GameEnum to the game_name stored in games_lifes. Any value outside the four listed
     * falls back to the pyramid name.
     */
    public String translateGameEnum(Main.GameEnum gamesEnum) {
        return gamesEnum.equals(GameEnum.PYRAMID) ? DbLink.PYRAMID_GAME_NAME :
                gamesEnum.equals(GameEnum.DURAK) ? DbLink.DURAK_GAME_NAME :
                        gamesEnum.equals(GameEnum.CHESTS) ? DbLink.CHESTS_GAME_NAME :
                                gamesEnum.equals(GameEnum.KING) ? DbLink.KING_GAME_NAME :
                                        DbLink.PYRAMID_GAME_NAME;
    }


    /**
     * Inverse of translateGameEnum. An unrecognized string yields PYRAMID, and a null argument
     * throws at the first equals call.
     */
    public Main.GameEnum translateToGameEnum(String gameEnumString) {
        return gameEnumString.equals(DbLink.PYRAMID_GAME_NAME) ? GameEnum.PYRAMID :
                gameEnumString.equals(DbLink.DURAK_GAME_NAME) ? GameEnum.DURAK :
                        gameEnumString.equals(DbLink.CHESTS_GAME_NAME) ? GameEnum.CHESTS :
                                gameEnumString.equals(DbLink.KING_GAME_NAME) ? GameEnum.KING :
                                        GameEnum.PYRAMID;
    }


    /**
     * Unlocks by name alone. If two locked types ever shared a name, both rows would be unlocked.
     */
    public void savePrize(String name) {
        SQLiteDatabase sqdb = this.getWritableDatabase();
        String result = "UPDATE lockeds SET locked_status = 1 WHERE name = '" + name + "';";
        sqdb.execSQL(result);
        sqdb.close();
    }


    /**
     * Reads the balance through getGameMoney before opening its own connection, then marks the
     * mode BUYED and writes balance minus the map price. For example, 2000 coins spent on "pairs"
     * at 750 leaves 1250. The balance is not checked here, so callers must confirm the player can
     * afford the mode.
     */
    public void buyMode(String modeName) {
        int gameMoney = getGameMoney();

        SQLiteDatabase sqdb = this.getWritableDatabase();
        String result = "UPDATE modes SET status_id = (SELECT _id FROM statuses WHERE name = '" + translateStatus(StatusesEnum.BUYED) + "') WHERE name = '" + modeName + "';";
        sqdb.execSQL(result);


        // Uses the Java price map rather than the modes.price column. A name missing from the map
        // costs 0.
        result = "UPDATE profile SET game_money = " + (gameMoney - getPriceForMode(modeName));
        sqdb.execSQL(result);

        sqdb.close();

        // Buying a mode can satisfy prerequisites of others, so this moves newly eligible
        // NOT_LEARNING modes to LEARNING.
        updateLearnedModes();
    }


    /**
     * Turning a mode off returns it to BUYED, not to an earlier status.
     */
    public void turnModeOff(String modeName) {
        SQLiteDatabase sqdb = this.getWritableDatabase();
        String result = "UPDATE modes SET status_id = (SELECT _id FROM statuses WHERE name = '" + translateStatus(StatusesEnum.BUYED) + "') WHERE name = '" + modeName + "';";
        sqdb.execSQL(result);
        sqdb.close();
    }


    /**
     * Builds the same statement as turnModeOff without running it, so a caller can execute it on a
     * connection it already holds.
     */
    public String turnModeOffQuery(String modeName) {
        String result = "UPDATE modes SET status_id = (SELECT _id FROM statuses WHERE name = '" + translateStatus(StatusesEnum.BUYED) + "') WHERE name = '" + modeName + "';";
        return result;
    }

    /**
     * Buys the next opponent tier. If TWO_OPPONENTS is already owned, bought or on,
     * THREE_OPPONENTS is bought; otherwise TWO_OPPONENTS is.
     */
    public void buyChestsOpponnents() {
        List<String> buyedModes = getBuyedChestsModes();

        if(buyedModes.contains(ChestsRules.TWO_OPPONENTS)) {
            buyChestsMode(ChestsRules.THREE_OPPONENTS);
        } else {
            buyChestsMode(ChestsRules.TWO_OPPONENTS);
        }
    }


    /**
     * Buys the next deck tier: DOUBLE_DECK when BIG_DECK is owned, otherwise BIG_DECK.
     */
    public void buyChestsDeck() {
        List<String> buyedModes = getBuyedChestsModes();

        if(buyedModes.contains(ChestsRules.BIG_DECK)) {
            buyChestsMode(ChestsRules.DOUBLE_DECK);
        } else {
            buyChestsMode(ChestsRules.BIG_DECK);
        }
    }



    /**
     * Price for unlocking the chests game, used by buyGame.
     */
    public int getChestsCost() {
        return 5000;
    }

    /**
     * Price for unlocking the king game, used by buyGame.
     */
    public int getKingCost() {
        return 10000;
    }


    /**
     * Overwrites the pyramid win counter in etc with the caller's value; the UPDATE has no WHERE
     * and assumes the single row.
     */
    public void updatePyramidWinsNow(int newValue) {
        String gameString = PYRAMID_WINS_NOW;

        SQLiteDatabase sqdb = this.getWritableDatabase();

        String result = "UPDATE " + ETC_TABLE_NAME + " SET " + gameString + " = " + newValue + ";";

        sqdb.execSQL(result);
        sqdb.close();
    }


    /**
     * Chooses the etc column by game. PYRAMID, CHESTS and KING get their own columns, and DURAK or
     * any other value uses the durak column. getWinsBeforeLottery uses the same mapping.
     */
    public void updateWinsBeforeLottery(Main.GameEnum gameEnum, int newValue) {
        String gameString = DURAK_WINS_BEFORE_LOTTERY;

        if(gameEnum.equals(GameEnum.PYRAMID)) {
            gameString = PYRAMID_WINS_BEFORE_LOTTERY;
        } else if(gameEnum.equals(GameEnum.CHESTS)) {
            gameString = CHESTS_WINS_BEFORE_LOTTERY;
        } else if(gameEnum.equals(GameEnum.KING)) {
            gameString = KING_WINS_BEFORE_LOTTERY;
        }

        SQLiteDatabase sqdb = this.getWritableDatabase();

        String result = "UPDATE " + ETC_TABLE_NAME + " SET " + gameString + " = " + newValue + ";";

        sqdb.execSQL(result);
        sqdb.close();
    }


    /**
     * Stores the flag as 1 or 0, the encoding isSoundOn reads back.
     */
    public void updateSoundOn(boolean on) {
        SQLiteDatabase sqdb = this.getWritableDatabase();

        int flag = 0;
        if(on) {
            flag = 1;
        }

        String result = "UPDATE " + ETC_TABLE_NAME + " SET " + SOUND_ON + " = " + flag + ";";

        sqdb.execSQL(result);
        sqdb.close();
    }


    /**
     * Same encoding as updateSoundOn, for the music flag.
     */
    public void updateMusicOn(boolean on) {
        SQLiteDatabase sqdb = this.getWritableDatabase();

        int flag = 0;
        if(on) {
            flag = 1;
        }

        String result = "UPDATE " + ETC_TABLE_NAME + " SET " + MUSIC_ON + " = " + flag + ";";

        sqdb.execSQL(result);
        sqdb.close();
    }


    /**
     * Reads the six purchase flags from etc into a map keyed by column name, each true only when
     * stored as 1. With more than one row the last row wins. With none the map is empty.
     */
    public HashMap<String, Boolean> getPurchases() {
        SQLiteDatabase sqdb = this.getReadableDatabase();

        String query = "SELECT " + AD_FREE + ", " +
                UNLIMITED_PYRAMID_LIFES + ", " +
                UNLIMITED_DURAK_LIFES + ", " +
                UNLIMITED_CHESTS_LIFES + ", " +
                UNLIMITED_KING_LIFES + ", " +
                PERMANENT_DURAK_TRIPLE + " FROM " + ETC_TABLE_NAME + ";";

        Cursor cursor;
        cursor = sqdb.rawQuery(query, null);

        HashMap<String, Boolean> result = new HashMap<>();

        while(cursor.moveToNext()) {
            result.put(AD_FREE, cursor.getInt(cursor.getColumnIndex(AD_FREE)) == 1);
            result.put(UNLIMITED_PYRAMID_LIFES, cursor.getInt(cursor.getColumnIndex(UNLIMITED_PYRAMID_LIFES)) == 1);
            result.put(UNLIMITED_DURAK_LIFES, cursor.getInt(cursor.getColumnIndex(UNLIMITED_DURAK_LIFES)) == 1);
            result.put(UNLIMITED_CHESTS_LIFES, cursor.getInt(cursor.getColumnIndex(UNLIMITED_CHESTS_LIFES)) == 1);
            result.put(UNLIMITED_KING_LIFES, cursor.getInt(cursor.getColumnIndex(UNLIMITED_KING_LIFES)) == 1);
            result.put(PERMANENT_DURAK_TRIPLE, cursor.getInt(cursor.getColumnIndex(PERMANENT_DURAK_TRIPLE)) == 1);
        }

        cursor.close();
        sqdb.close();

        return result;
    }


    /**
     * For an unlimited-lives purchase, the lives are raised to 25 first. setGameLifes is called
     * with 25 explicitly because the cache is refreshed only afterwards. Clearing a purchase
     * writes 0 but leaves the cached maps unchanged until updatePurchases runs again.
     */
    public void setPurchase(String purchaseString, boolean isBuyed) {
        if(isBuyed) {
            if(purchaseString.equals(UNLIMITED_PYRAMID_LIFES)) {
                setGameLifes(GameEnum.PYRAMID, 25);
            } else if(purchaseString.equals(UNLIMITED_DURAK_LIFES)) {
                setGameLifes(GameEnum.DURAK, 25);
            } else if(purchaseString.equals(UNLIMITED_CHESTS_LIFES)) {
                setGameLifes(GameEnum.CHESTS, 25);
            } else if(purchaseString.equals(UNLIMITED_KING_LIFES)) {
                setGameLifes(GameEnum.KING, 25);
            }
        }

        SQLiteDatabase sqdb = this.getWritableDatabase();

        int param = 0;
        if(isBuyed) {
            param = 1;
        }

        // purchaseString becomes a column name, so it must be one of the etc column constants such
        // as AD_FREE or UNLIMITED_DURAK_LIFES.
        String result = "UPDATE " + ETC_TABLE_NAME + " SET " + purchaseString + " = " + param + ";";

        sqdb.execSQL(result);
        sqdb.close();

        if(isBuyed) {
            updatePurchases();
        }
    }


    /**
     * Stores the volume as a whole percentage. For example, 0.337f becomes 34, which
     * getSoundVolume later returns as 0.34f.
     */
    public void updateSoundVolume(float volume) {
        SQLiteDatabase sqdb = this.getWritableDatabase();

        int volumeInt = Math.round(100.0f * volume);

        String result = "UPDATE " + ETC_TABLE_NAME + " SET " + SOUND_VOLUME + " = " + volumeInt + ";";

        sqdb.execSQL(result);
        sqdb.close();
    }


    /**
     * Same rounding as updateSoundVolume: 0.5f is stored as 50.
     */
    public void updateMusicVolume(float volume) {
        SQLiteDatabase sqdb = this.getWritableDatabase();

        int volumeInt = Math.round(100.0f * volume);

        String result = "UPDATE " + ETC_TABLE_NAME + " SET " + MUSIC_VOLUME + " = " + volumeInt + ";";

        sqdb.execSQL(result);
        sqdb.close();
    }


    /**
     * Locks on this DbLink like the other settings reads. The loop keeps the last row's value, so
     * a missing etc row reads as 0 and the result is false.
     */
    public synchronized boolean isSoundOn() {
        SQLiteDatabase sqdb = this.getReadableDatabase();

        String query = "SELECT " + SOUND_ON + " FROM " + ETC_TABLE_NAME + ";";

        Cursor cursor;
        cursor = sqdb.rawQuery(query, null);
        int soundOn = 0;

        while(cursor.moveToNext()) {
            soundOn = cursor.getInt(cursor.getColumnIndex(SOUND_ON));
        }

        cursor.close();
        sqdb.close();

        boolean result = soundOn == 1;

        return result;
    }


    /**
     * Same pattern as isSoundOn for the music flag: only a stored 1 gives true.
     */
    public synchronized boolean isMusicOn() {
        SQLiteDatabase sqdb = this.getReadableDatabase();

        String query = "SELECT " + MUSIC_ON + " FROM " + ETC_TABLE_NAME + ";";

        Cursor cursor;
        cursor = sqdb.rawQuery(query, null);
        int musicOn = 0;

        while(cursor.moveToNext()) {
            musicOn = cursor.getInt(cursor.getColumnIndex(MUSIC_ON));
        }

        cursor.close();
        sqdb.close();

        boolean result = musicOn == 1;

        return result;
    }


    /**
     * Turns the stored percentage back into a 0 to 1 float, for example 50 to 0.5f. A missing row
     * gives 0f.
     */
    public synchronized float getSoundVolume() {
        SQLiteDatabase sqdb = this.getReadableDatabase();

        String query = "SELECT " + SOUND_VOLUME + " FROM " + ETC_TABLE_NAME + ";";

        Cursor cursor;
        cursor = sqdb.rawQuery(query, null);
        int soundVolume = 0;

        while(cursor.moveToNext()) {
            soundVolume = cursor.getInt(cursor.getColumnIndex(SOUND_VOLUME));
        }

        cursor.close();
        sqdb.close();

        return soundVolume / 100.0f;
    }


    /**
     * Mirrors getSoundVolume for music: stored 50 reads back as 0.5f.
     */
    public synchronized float getMusicVolume() {
        SQLiteDatabase sqdb = this.getReadableDatabase();

        String query = "SELECT " + MUSIC_VOLUME + " FROM " + ETC_TABLE_NAME + ";";

        Cursor cursor;
        cursor = sqdb.rawQuery(query, null);
        int musicVolume = 0;

        while(cursor.moveToNext()) {
            musicVolume = cursor.getInt(cursor.getColumnIndex(MUSIC_VOLUME));
        }

        cursor.close();
        sqdb.close();

        return musicVolume / 100.0f;
    }


    /**
     * Reads the column that updateWinsBeforeLottery writes for the same game, with durak as the
     * fallback column. A missing row gives 0.
     */
    public int getWinsBeforeLottery(Main.GameEnum gameEnum) {
        String gameString = DURAK_WINS_BEFORE_LOTTERY;

        if(gameEnum.equals(GameEnum.PYRAMID)) {
            gameString = PYRAMID_WINS_BEFORE_LOTTERY;
        } else if(gameEnum.equals(GameEnum.CHESTS)) {
            gameString = CHESTS_WINS_BEFORE_LOTTERY;
        } else if(gameEnum.equals(GameEnum.KING)) {
            gameString = KING_WINS_BEFORE_LOTTERY;
        }

        SQLiteDatabase sqdb = this.getReadableDatabase();

        String query = "SELECT " + gameString + " FROM " + ETC_TABLE_NAME + ";";

        Cursor cursor;
        cursor = sqdb.rawQuery(query, null);
        int wins = 0;

        while(cursor.moveToNext()) {
            wins = cursor.getInt(cursor.getColumnIndex(gameString));
        }

        cursor.close();
        sqdb.close();

        return wins;
    }


    /**
     * Returns the value last written by updatePyramidWinsNow, or 0 when etc has no row.
     */
    public int getPyramidWinsNow() {
        String gameString = PYRAMID_WINS_NOW;

        SQLiteDatabase sqdb = this.getReadableDatabase();

        String query = "SELECT " + gameString + " FROM " + ETC_TABLE_NAME + ";";

        Cursor cursor;
        cursor = sqdb.rawQuery(query, null);
        int wins = 0;

        while(cursor.moveToNext()) {
            wins = cursor.getInt(cursor.getColumnIndex(gameString));
        }

        cursor.close();
        sqdb.close();

        return wins;
    }


    /**
     * Any game other than KING is treated as chests, which sets chests_buyed and charges
     * getChestsCost. For example, 12000 coins buying KING leaves 2000 and sets king_buyed. As in
     * buyMode, the balance is read first and not checked.
     */
    public synchronized void buyGame(Main.GameEnum gameEnum) {
        int gameMoney = getGameMoney();

        String gameString = CHESTS_BUYED;
        int price = getChestsCost();

        if(gameEnum.equals(GameEnum.KING)) {
            gameString = KING_BUYED;
            price = getKingCost();
        }

        SQLiteDatabase sqdb = this.getWritableDatabase();
        String result = "UPDATE " + ETC_TABLE_NAME + " SET " + gameString + " = 1;";
        sqdb.execSQL(result);

        result = "UPDATE profile SET game_money = " + (gameMoney - price);
        sqdb.execSQL(result);

        sqdb.close();
    }


    /**
     * Marks a chests mode BUYED and charges its map price. Unlike buyMode it does not call
     * updateLearnedModes, because chests modes have no prerequisite table.
     */
    public void buyChestsMode(String modeName) {
        int gameMoney = getGameMoney();

        SQLiteDatabase sqdb = this.getWritableDatabase();
        String result = "UPDATE chests_modes SET status_id = (SELECT _id FROM statuses WHERE name = '" + translateStatus(StatusesEnum.BUYED) + "') WHERE name = '" + modeName + "';";
        sqdb.execSQL(result);

        result = "UPDATE profile SET game_money = " + (gameMoney - getPriceForChestsMode(modeName));
        sqdb.execSQL(result);

        sqdb.close();
    }


    /**
     * Returns a chests mode from ON to BUYED, mirroring turnModeOff for durak modes.
     */
    public void turnChestsModeOff(String modeName) {
        SQLiteDatabase sqdb = this.getWritableDatabase();
        String result = "UPDATE chests_modes SET status_id = (SELECT _id FROM statuses WHERE name = '" + translateStatus(StatusesEnum.BUYED) + "') WHERE name = '" + modeName + "';";
        sqdb.execSQL(result);
        sqdb.close();
    }


    /**
     * Sets a chests mode to ON without checking that it was bought first.
     */
    public void turnChestsModeOn(String modeName) {
        SQLiteDatabase sqdb = this.getWritableDatabase();
        String result = "UPDATE chests_modes SET status_id = (SELECT _id FROM statuses WHERE name = '" + translateStatus(StatusesEnum.ON) + "') WHERE name = '" + modeName + "';";
        sqdb.execSQL(result);
        sqdb.close();
    }


    /**
     * Returns the names of durak modes whose status is ON, in the order the cursor gives them.
     * showTable runs first and opens and closes its own connection.
     */
    public List<String> getOnedModes() {
        showTable(MODES_TABLE_NAME);

        SQLiteDatabase sqdb = this.getReadableDatabase();

        String query = "SELECT " + NAME + " FROM " + MODES_TABLE_NAME + " WHERE " + MODES_STATUS_ID + " IN (SELECT _id FROM " + STATUSES_TABLE_NAME + " WHERE name = '" + translateStatus(StatusesEnum.ON) + "');";

        Cursor cursor;
        cursor = sqdb.rawQuery(query, null);

        List<String> modes = new ArrayList<>();

        while(cursor.moveToNext()) {
            modes.add(cursor.getString(cursor.getColumnIndex(NAME)));
        }

        cursor.close();
        sqdb.close();

        return modes;
    }


    /**
     * Counts both BUYED and ON as owned. That lets buyChestsOpponnents and buyChestsDeck see a
     * tier that is currently switched on.
     */
    public List<String> getBuyedChestsModes() {
        showTable(CHESTS_MODES_TABLE_NAME);

        SQLiteDatabase sqdb = this.getReadableDatabase();

        String query = "SELECT " + NAME + " FROM " + CHESTS_MODES_TABLE_NAME + " WHERE " + MODES_STATUS_ID + " IN (SELECT _id FROM " + STATUSES_TABLE_NAME +
                " WHERE name = '" + translateStatus(StatusesEnum.BUYED) + "' OR name = '" + translateStatus(StatusesEnum.ON) + "');";

        Cursor cursor;
        cursor = sqdb.rawQuery(query, null);

        List<String> modes = new ArrayList<>();

        while(cursor.moveToNext()) {
            modes.add(cursor.getString(cursor.getColumnIndex(NAME)));
        }

        cursor.close();
        sqdb.close();

        return modes;
    }


    /**
     * Returns only the ON chests modes, as an ArrayList rather than a List.
     */
    public ArrayList<String> getOnedChestsModes() {
        showTable(CHESTS_MODES_TABLE_NAME);

        SQLiteDatabase sqdb = this.getReadableDatabase();

        String query = "SELECT " + NAME + " FROM " + CHESTS_MODES_TABLE_NAME + " WHERE " + MODES_STATUS_ID + " IN (SELECT _id FROM " + STATUSES_TABLE_NAME + " WHERE name = '" + translateStatus(StatusesEnum.ON) + "');";

        Cursor cursor;
        cursor = sqdb.rawQuery(query, null);

        ArrayList<String> modes = new ArrayList<>();

        while(cursor.moveToNext()) {
            modes.add(cursor.getString(cursor.getColumnIndex(NAME)));
        }

        cursor.close();
        sqdb.close();

        return modes;
    }


    /**
     * Runs a query on name and status_id of the given table and closes the cursor without reading
     * any rows. The table must have both columns, which is true of modes and chests_modes.
     */
    public void showTable(String tableName) {
        SQLiteDatabase sqdb = this.getReadableDatabase();

        String query = "SELECT " + NAME + ", " + MODES_STATUS_ID + " FROM " + tableName + ";";

        Cursor cursor;
        cursor = sqdb.rawQuery(query, null);

        cursor.close();
        sqdb.close();
    }


    /**
     * Returns each listed durak mode to BUYED over one shared connection. An empty list opens and
     * closes the database without writing.
     */
    public void clearOnedModes(List<String> listToClear) {
        SQLiteDatabase sqdb = this.getWritableDatabase();

        for(String modeName : listToClear) {
            String result = "UPDATE modes SET status_id = (SELECT _id FROM statuses WHERE name = '" + translateStatus(StatusesEnum.BUYED) + "') WHERE name = '" + modeName + "';";
            sqdb.execSQL(result);
        }

        sqdb.close();
    }


    /**
     * Gives the name stored in statuses for each status. It must match the map in
     * generateStatuses, and a null argument yields null.
     */
    public String translateStatus(StatusesEnum statusEnum) {
        return statusEnum == StatusesEnum.NOT_LEARNING ? "not_learning" :
                statusEnum == StatusesEnum.LEARNING ? "learning" :
                        statusEnum == StatusesEnum.BUYED ? "buyed" :
                                statusEnum == StatusesEnum.ON ? "on" : null;
    }

    /**
     * Inverse of the enum version. A name outside the four statuses throws a RuntimeException
     * carrying that name, and a null name fails at the first equals call.
     */
    public StatusesEnum translateStatus(String statusName) {
        StatusesEnum statusEnum;

        if(statusName.equals("not_learning")) {
            statusEnum = StatusesEnum.NOT_LEARNING;
        } else if(statusName.equals("learning")) {
            statusEnum = StatusesEnum.LEARNING;
        } else if(statusName.equals("buyed")) {
            statusEnum = StatusesEnum.BUYED;
        } else if(statusName.equals("on")) {
            statusEnum = StatusesEnum.ON;
        } else {
            throw new RuntimeException("Неизвестный статус " + statusName);
        }

        return statusEnum;
    }

    /**
     * Builds the price map on the first call and then reuses it. Names not in the map cost 0,
     * which is also the stored price of the two starting modes.
     */
    public int getPriceForChestsMode(String chestsRuleName) {
        int price = 0;


        if(prices_for_chests_modes == null) {
            prices_for_chests_modes = new HashMap();
            prices_for_chests_modes.put(ChestsRules.ONE_OPPONENT, 0);
            prices_for_chests_modes.put(ChestsRules.TWO_OPPONENTS, 2000);
            prices_for_chests_modes.put(ChestsRules.THREE_OPPONENTS, 5000);

            prices_for_chests_modes.put(ChestsRules.STANDART_DECK, 0);
            prices_for_chests_modes.put(ChestsRules.BIG_DECK, 2500);
            prices_for_chests_modes.put(ChestsRules.DOUBLE_DECK, 7500);


            prices_for_chests_modes.put(ChestsRules.QUAN, 3000);
            prices_for_chests_modes.put(ChestsRules.COLOR, 6000);
            prices_for_chests_modes.put(ChestsRules.SUIT, 9000);

            prices_for_chests_modes.put(ChestsRules.EMPTY_DECK, 5000);
            prices_for_chests_modes.put(ChestsRules.RANDOM_DIRECTION, 10000);

            prices_for_chests_modes.put(ChestsRules.VISIBLE_CHESTS, 4000);

            prices_for_chests_modes.put(ChestsRules.ABSENCE, 8000);
        }

        if(prices_for_chests_modes.containsKey(chestsRuleName)) {
            price = prices_for_chests_modes.get(chestsRuleName);
        }

        return price;
    }


    /**
     * Builds the profit map on the first call. Both branches then read it the same way.
     */
    public int getProfitForChestsMode(String chestsRuleName) {
        int price;

        if(profits_for_chests_modes == null) {
            profits_for_chests_modes = new HashMap();
            profits_for_chests_modes.put(ChestsRules.ONE_OPPONENT, 0);
            profits_for_chests_modes.put(ChestsRules.TWO_OPPONENTS, 10);
            profits_for_chests_modes.put(ChestsRules.THREE_OPPONENTS, 20);

            profits_for_chests_modes.put(ChestsRules.STANDART_DECK, 0);
            profits_for_chests_modes.put(ChestsRules.BIG_DECK, 10);
            profits_for_chests_modes.put(ChestsRules.DOUBLE_DECK, 25);

            profits_for_chests_modes.put(ChestsRules.QUAN, 25);
            profits_for_chests_modes.put(ChestsRules.COLOR, 10);
            profits_for_chests_modes.put(ChestsRules.SUIT, 25);

            profits_for_chests_modes.put(ChestsRules.EMPTY_DECK, 10);
            profits_for_chests_modes.put(ChestsRules.ABSENCE, 5);
            profits_for_chests_modes.put(ChestsRules.RANDOM_DIRECTION, 15);
            profits_for_chests_modes.put(ChestsRules.VISIBLE_CHESTS, 5);


            // There is no containsKey check here, so the name must be one of the keys above.
            // Unboxing a missing entry would throw.
            price = profits_for_chests_modes.get(chestsRuleName);
        } else {
            price = profits_for_chests_modes.get(chestsRuleName);
        }


        return price;
    }

    /**
     * Lazy cache for getProfitForMode, filled on its first call.
     */
    public HashMap<String, Integer> profits_for_modes;

    /**
     * Lazy price table keyed by durak rule name. It is read by buyMode and, at creation, by
     * generateModes. A name absent from the map returns 0.
     */
    public int getPriceForMode(String ruleName) {
        int price = 0;

        if(prices_for_modes == null) {
            prices_for_modes = new HashMap<>();
            prices_for_modes.put("full_deck", 100);
            prices_for_modes.put("six_beats_ace", 300);
            prices_for_modes.put("chipping", 300);
            prices_for_modes.put("doublen", 1000);
            prices_for_modes.put("big", 1500);
            prices_for_modes.put("armenian", 300);
            prices_for_modes.put("second_try", 600);
            prices_for_modes.put("poker", 1900);

            prices_for_modes.put("ruff", 200);
            prices_for_modes.put("double_ruff", 2500);
            prices_for_modes.put("japanese", 1500);
            prices_for_modes.put("japanese_ruff", 750);
            prices_for_modes.put("ace_not_ruff", 400);
            prices_for_modes.put("no_suit", 700);

            prices_for_modes.put("teeter", 200);
            prices_for_modes.put("pairs", 750);
            prices_for_modes.put("triple", 1000);
            prices_for_modes.put("teeter_order", 450);

            prices_for_modes.put("transfer", 200);
            prices_for_modes.put("transfer_ruff_stop", 500);
            prices_for_modes.put("transfer_travel", 1250);
            prices_for_modes.put("beat_transfer", 1700);
            prices_for_modes.put("part_transfer", 3000);

            prices_for_modes.put("albanian", 1000);
            prices_for_modes.put("boring", 3500);
            prices_for_modes.put("boring_judge", 3000);
            prices_for_modes.put("gentle", 6500);

            prices_for_modes.put("american", 1500);
            prices_for_modes.put("empty", 5000);
            prices_for_modes.put("full", 4500);
            prices_for_modes.put("empty_async", 500);

            prices_for_modes.put("chuukese", 500);
            prices_for_modes.put("heap", 4500);
            prices_for_modes.put("arithmetic", 7500);

            prices_for_modes.put("mad_tea_party", 10000);
            prices_for_modes.put("tea_party_random", 7500);

            prices_for_modes.put("any_attack", 8000);
            prices_for_modes.put("stop_pickled", 4500);
            prices_for_modes.put("any_defence", 9000);
            prices_for_modes.put("defence_order", 5500);
        }

        if(prices_for_modes.containsKey(ruleName)) {
            price = prices_for_modes.get(ruleName);
        }

        return price;
    }


    /**
     * Lazy profit table keyed by durak rule name. Its values are copied into modes.profit by
     * generateModes, which getModeProfit later reads.
     */
    public int getProfitForMode(String ruleName) {
        int price = 0;

        if(profits_for_modes == null) {
            profits_for_modes = new HashMap<>();
            profits_for_modes.put("full_deck", 15);
            profits_for_modes.put("six_beats_ace", 33);
            profits_for_modes.put("chipping", 23);
            profits_for_modes.put("doublen", 36);
            profits_for_modes.put("big", 42);
            profits_for_modes.put("armenian", 10);
            profits_for_modes.put("second_try", 20);
            profits_for_modes.put("poker", 25);

            profits_for_modes.put("ruff", 24);
            profits_for_modes.put("double_ruff", 33);
            profits_for_modes.put("japanese", 42);
            profits_for_modes.put("japanese_ruff", 15);
            profits_for_modes.put("ace_not_ruff", 24);
            profits_for_modes.put("no_suit", 12);

            profits_for_modes.put("teeter", 25);
            profits_for_modes.put("pairs", 33);
            profits_for_modes.put("triple", 42);
            profits_for_modes.put("teeter_order", 10);

            profits_for_modes.put("transfer", 25);
            profits_for_modes.put("transfer_ruff_stop", 22);
            profits_for_modes.put("transfer_travel", 33);
            profits_for_modes.put("beat_transfer", 43);
            profits_for_modes.put("part_transfer", 25);

            profits_for_modes.put("albanian", 30);
            profits_for_modes.put("boring", 47);
            profits_for_modes.put("boring_judge", 15);
            profits_for_modes.put("gentle", 57);

            profits_for_modes.put("american", 13);
            profits_for_modes.put("empty", 25);
            profits_for_modes.put("full", 33);
            profits_for_modes.put("empty_async", 10);

            profits_for_modes.put("chuukese", 25);
            profits_for_modes.put("heap", 25);
            profits_for_modes.put("arithmetic", 15);

            profits_for_modes.put("mad_tea_party", 33);
            profits_for_modes.put("tea_party_random", 17);


            profits_for_modes.put("any_attack", 75);
            profits_for_modes.put("stop_pickled", 20);
            profits_for_modes.put("any_defence", 60);
            profits_for_modes.put("defence_order", 10);
        }

        // Like getProfitForChestsMode, the name must be a key of the map. A missing key leaves
        // nothing to unbox.
        price = profits_for_modes.get(ruleName);

        return price;
    }

    /**
     * Builds the prerequisite graph afresh on each call. Each key is a durak mode and its list
     * names the modes that must be owned before it can become LEARNING. The four modes with
     * DURAK_MAIN as prerequisite are exactly those generateModes starts as LEARNING.
     */
    public HashMap<String, List<String>> generateScienceTable() {
        HashMap<String, List<String>> result = new HashMap();

        List<String> fullDeckList = new ArrayList();
        fullDeckList.add(DURAK_MAIN);
        result.put("full_deck", fullDeckList);

        List<String> sixBeatsAceList = new ArrayList();
        sixBeatsAceList.add("full_deck");
        result.put("six_beats_ace", sixBeatsAceList);

        List<String> chippingList = new ArrayList();
        chippingList.add("full_deck");
        result.put("chipping", chippingList);

        List<String> doublenList = new ArrayList();
        doublenList.add("chipping");
        result.put("doublen", doublenList);

        List<String> bigList = new ArrayList();
        bigList.add("doublen");
        result.put("big", bigList);

        List<String> ruffList = new ArrayList();
        ruffList.add(DURAK_MAIN);
        result.put("ruff", ruffList);

        List<String> aceNotRuffList = new ArrayList();
        aceNotRuffList.add("ruff");
        result.put("ace_not_ruff", aceNotRuffList);

        List<String> noSuitList = new ArrayList();
        noSuitList.add("ace_not_ruff");
        result.put("no_suit", noSuitList);

        List<String> doubleRuffList = new ArrayList();
        doubleRuffList.add("ruff");
        result.put("double_ruff", doubleRuffList);

        List<String> japaneseList = new ArrayList();
        japaneseList.add("double_ruff");
        result.put("japanese", japaneseList);

        List<String> japaneseRuffList = new ArrayList();
        japaneseRuffList.add("japanese");
        result.put("japanese_ruff", japaneseRuffList);

        List<String> teeterList = new ArrayList();
        teeterList.add(DURAK_MAIN);
        result.put("teeter", teeterList);

        List<String> teeterOrderList = new ArrayList();
        teeterOrderList.add("teeter");
        result.put("teeter_order", teeterOrderList);

        List<String> pairsList = new ArrayList();
        pairsList.add("teeter");
        result.put("pairs", pairsList);

        List<String> tripleList = new ArrayList();
        tripleList.add("pairs");
        result.put("triple", tripleList);

        List<String> transferList = new ArrayList();
        transferList.add(DURAK_MAIN);
        result.put("transfer", transferList);

        List<String> transferRuffStopList = new ArrayList();
        transferRuffStopList.add("transfer");
        result.put("transfer_ruff_stop", transferRuffStopList);

        List<String> transferTravelList = new ArrayList();
        transferTravelList.add("transfer_ruff_stop");
        result.put("transfer_travel", transferTravelList);

        List<String> beatTransferList = new ArrayList();
        beatTransferList.add("transfer");
        result.put("beat_transfer", beatTransferList);

        List<String> partTransferList = new ArrayList();
        partTransferList.add("beat_transfer");
        result.put("part_transfer", partTransferList);

        List<String> armenianList = new ArrayList();
        armenianList.add("chipping");
        result.put("armenian", armenianList);

        List<String> secondTryList = new ArrayList();
        secondTryList.add("armenian");
        result.put("second_try", secondTryList);

        List<String> pokerList = new ArrayList();
        pokerList.add("second_try");
        result.put("poker", pokerList);

        // A mode with several prerequisites needs all of them. albanian stays NOT_LEARNING until
        // ruff, transfer and teeter are each BUYED or ON.
        List<String> albanianList = new ArrayList();
        albanianList.add("ruff");
        albanianList.add("transfer");
        albanianList.add("teeter");
        result.put("albanian", albanianList);

        List<String> boringList = new ArrayList();
        boringList.add("albanian");
        result.put("boring", boringList);

        List<String> boringJudgeList = new ArrayList();
        boringJudgeList.add("boring");
        result.put("boring_judge", boringJudgeList);

        List<String> gentleList = new ArrayList();
        gentleList.add("boring");
        result.put("gentle", gentleList);

        List<String> americanList = new ArrayList();
        americanList.add("ruff");
        americanList.add("teeter");
        americanList.add("transfer");
        result.put("american", americanList);

        List<String> emptyList = new ArrayList();
        emptyList.add("american");
        result.put("empty", emptyList);

        List<String> emptyAsyncList = new ArrayList();
        emptyAsyncList.add("empty");
        result.put("empty_async", emptyAsyncList);

        List<String> fullList = new ArrayList();
        fullList.add("empty");
        result.put("full", fullList);

        List<String> chuukeseList = new ArrayList();
        chuukeseList.add("ruff");
        chuukeseList.add("transfer");
        chuukeseList.add("teeter");
        result.put("chuukese", chuukeseList);

        List<String> arithmeticList = new ArrayList();
        arithmeticList.add("chuukese");
        result.put("arithmetic", arithmeticList);

        List<String> heapList = new ArrayList();
        heapList.add("arithmetic");
        result.put("heap", heapList);

        // mad_tea_party joins three branches of the graph. It needs gentle, full and heap, which
        // sit at the ends of the albanian, american and chuukese chains.
        List<String> madTeaPartyList = new ArrayList();
        madTeaPartyList.add("gentle");
        madTeaPartyList.add("full");
        madTeaPartyList.add("heap");
        result.put("mad_tea_party", madTeaPartyList);

        List<String> teaPartyRandomList = new ArrayList();
        teaPartyRandomList.add("mad_tea_party");
        result.put("tea_party_random", teaPartyRandomList);

        List<String> anyAttackList = new ArrayList();
        anyAttackList.add("japanese");
        anyAttackList.add("no_suit");
        anyAttackList.add("triple");
        anyAttackList.add("part_transfer");
        result.put("any_attack", anyAttackList);

        List<String> stopPickledList = new ArrayList();
        stopPickledList.add("any_attack");
        result.put("stop_pickled", stopPickledList);

        List<String> anyDefenceList = new ArrayList();
        anyDefenceList.add("japanese");
        anyDefenceList.add("no_suit");
        anyDefenceList.add("triple");
        anyDefenceList.add("part_transfer");
        result.put("any_defence", anyDefenceList);

        List<String> defenceOrderList = new ArrayList();
        defenceOrderList.add("any_defence");
        result.put("defence_order", defenceOrderList);

        return result;
    }

    /**
     * Takes one snapshot of all statuses, then promotes each NOT_LEARNING mode whose prerequisites
     * are all owned. Modes promoted in this pass count as LEARNING, so they still block their own
     * successors. For example, buying teeter unlocks pairs and teeter_order, while triple waits
     * until pairs is bought.
     */
    public void updateLearnedModes() {
        HashMap<String, StatusesEnum> modesStatuses = getModesStatuses();
        HashMap<String, List<String>> table = generateScienceTable();

        for(String ruleString : Rules.getAllRules()) {
            StatusesEnum currentStatus = modesStatuses.get(ruleString);
            if(currentStatus == StatusesEnum.NOT_LEARNING) {

                boolean necessary = true;
                // Every rule from Rules.getAllRules that is still NOT_LEARNING needs an entry in
                // the table, or this loop has no list to iterate.
                for(String neccessaryRule : table.get(ruleString)) {
                    // The root entry has no modes row, so it counts as already satisfied.
                    if(neccessaryRule.equals(DURAK_MAIN)) continue;

                    StatusesEnum neccessaryStatus = modesStatuses.get(neccessaryRule);
                    // Only LEARNING and NOT_LEARNING block promotion. A prerequisite with no entry
                    // in the snapshot reads as null and therefore counts as owned.
                    if(neccessaryStatus == StatusesEnum.LEARNING || neccessaryStatus == StatusesEnum.NOT_LEARNING) {
                        necessary = false;
                        break;
                    }
                }

                if(necessary) {
                    setModeToLearning(ruleString);
                }
            }
        }
    }


    /**
     * Same as setModeTo with LEARNING. It is the step updateLearnedModes uses to promote a mode.
     */
    public void setModeToLearning(String modeToLearning) {
        SQLiteDatabase sqdb = this.getWritableDatabase();

        String insertQuery = "UPDATE modes  SET status_id = (SELECT _id FROM statuses WHERE name = '" + translateStatus(StatusesEnum.LEARNING) + "') WHERE name = '" + modeToLearning + "';";

        sqdb.execSQL(insertQuery);
        sqdb.close();
    }

    /**
     * Sets any status directly, skipping the buy and prerequisite logic. The mode name must match
     * a modes row, or the UPDATE changes nothing.
     */
    public void setModeTo(String modeToLearning, StatusesEnum statusEnum) {
        SQLiteDatabase sqdb = this.getWritableDatabase();

        String insertQuery = "UPDATE modes  SET status_id = (SELECT _id FROM statuses WHERE name = '" + translateStatus(statusEnum) + "') WHERE name = '" + modeToLearning + "';";

        sqdb.execSQL(insertQuery);
        sqdb.close();
    }

    /**
     * Appends one row per finished game. The length is written as the caller's long value.
     */
    public void addGameLength(long length) {
        SQLiteDatabase sqdb = this.getWritableDatabase();

        String insertQuery = "INSERT INTO inner_statistics ( game_length) VALUES (" + length + ");";

        sqdb.execSQL(insertQuery);
        sqdb.close();
    }

    /**
     * Returns four values in this fixed order: last game date, refill interval, current lives and
     * maximum lives. loseGameLife and addGameLife read positions 2 and 3. No time-based refill is
     * applied here.
     */
    public synchronized List<Long> getLastGameDateAndAddLifeInterval(GameEnum gameEnum) {
        List<Long> result;
        SQLiteDatabase sqdb = this.getReadableDatabase();

        String query = "SELECT lifes_num, last_game_date, add_life_interval, lifes_max FROM games_lifes WHERE game_name = '" + translateGameEnum(gameEnum) + "';";

        Cursor cursor;
        cursor = sqdb.rawQuery(query, null);

        try {
            if(cursor.getCount() > 0) {
                cursor.moveToFirst();

                int lifesNum = cursor.getInt(cursor.getColumnIndex("lifes_num"));
                long lastGameDate = cursor.getLong(cursor.getColumnIndex("last_game_date"));
                long addLifeInterval = cursor.getLong(cursor.getColumnIndex("add_life_interval"));
                int maxLifes = cursor.getInt(cursor.getColumnIndex("lifes_max"));
                cursor.close();
                sqdb.close();

                // The list order differs from the SELECT order, so callers must use positions 0 to
                // 3 exactly as filled here.
                result = new ArrayList();
                result.add(lastGameDate);
                result.add(addLifeInterval);
                result.add((long)lifesNum);
                result.add((long)maxLifes);
            } else {
                throw new RuntimeException("Нет количества жизней для игры " + gameEnum);
            }
        } catch (IllegalStateException e) {
            // An IllegalStateException raised while reading closes both handles and repeats the
            // whole read by calling this method again, with no limit on attempts. The
            // RuntimeException for a missing row is not caught here and reaches the caller.
            cursor.close();
            sqdb.close();
            result = getLastGameDateAndAddLifeInterval(gameEnum);
        }


        return result;
    }


    // The main menu's render thread reads lives here and the flags while its UI thread uses the
    // same DbLink; each call closes the database, so the calls of the menu take this lock.
    public synchronized int checkGameLifesAndAddIfNecessary(GameEnum gameEnum) {
        int result;
        SQLiteDatabase sqdb = this.getReadableDatabase();

        String query = "SELECT lifes_num, last_game_date, add_life_interval, lifes_max FROM games_lifes WHERE game_name = '" + translateGameEnum(gameEnum) + "';";

        Cursor cursor;
        cursor = sqdb.rawQuery(query, null);

        // Both handles are closed before setGameLifes opens its own writable connection further
        // down.
        if(cursor.getCount() > 0) {
            cursor.moveToFirst();

            int lifesNum = cursor.getInt(cursor.getColumnIndex("lifes_num"));
            long lastGameDate = cursor.getLong(cursor.getColumnIndex("last_game_date"));
            long addLifeInterval = cursor.getLong(cursor.getColumnIndex("add_life_interval"));
            int maxLifes = cursor.getInt(cursor.getColumnIndex("lifes_max"));
            cursor.close();
            sqdb.close();

            // Milliseconds since the last stored change to this game's lives. setGameLifes and
            // updateLastDate both reset that stamp.
            long currentInterval = System.currentTimeMillis() - lastGameDate;

            // one life is restored for every full interval since the last game
            if(lifesNum < maxLifes) {
                if(addLifeInterval < currentInterval) {
                    // Example for durak, with interval 300000, maximum 4 and 1 life after 1000000
                    // ms. Three passes give 4 lives and leave 100000. Exactly 600000 ms adds one
                    // life only, since the loop needs the remainder to be strictly greater than
                    // the interval.
                    while (currentInterval > addLifeInterval) {
                        lifesNum++;
                        currentInterval -= addLifeInterval;
                    }
                    // A long absence can overshoot. For example, 5 intervals from 0 lives would
                    // give 5, which is then cut to the maximum of 4.
                    if(lifesNum > maxLifes) lifesNum = maxLifes;

                    // setGameLifes also stamps last_game_date with now, so the remainder from the
                    // example is dropped. The next life then needs a full interval from this
                    // moment. When lives are already at the maximum, nothing is written and the
                    // old date stays.
                    setGameLifes(gameEnum, lifesNum);
                }
            }

            result = lifesNum;
        } else {
            throw new RuntimeException("Нет количества жизней для игры " + gameEnum);
        }

        return result;
    }

    /**
     * Answers from the cached purchases map, not from the table, so it reflects the state of the
     * last updatePurchases.
     */
    public boolean isAdFreeBuyed() {
        return purchases.get(AD_FREE);
    }

    /**
     * Also reads the cache, so a change written to etc shows only after updatePurchases.
     */
    public boolean isPermanentDurakTriple() {
        return purchases.get(PERMANENT_DURAK_TRIPLE);
    }

    /**
     * Reads the cached per-game map that updatePurchases fills.
     */
    public boolean isUnlimitedLifesBuyed(GameEnum gameEnum) {
        return purchasedGames.get(gameEnum);
    }

    /**
     * Cache of the six etc purchase flags, keyed by column name. It is replaced as a whole by
     * updatePurchases.
     */
    public HashMap<String, Boolean> purchases;

    /**
     * Rebuilds both caches from etc. The per-game map takes the four unlimited-lives flags, so
     * both maps always come from the same read.
     */
    public synchronized void updatePurchases() {
        purchases = getPurchases();
        purchasedGames = new HashMap<>();
        purchasedGames.put(GameEnum.PYRAMID, purchases.get(UNLIMITED_PYRAMID_LIFES));
        purchasedGames.put(GameEnum.DURAK, purchases.get(UNLIMITED_DURAK_LIFES));
        purchasedGames.put(GameEnum.CHESTS, purchases.get(UNLIMITED_CHESTS_LIFES));
        purchasedGames.put(GameEnum.KING, purchases.get(UNLIMITED_KING_LIFES));
    }

    /**
     * Returns the stored count as it is, without the time-based refill that
     * checkGameLifesAndAddIfNecessary applies. It throws when the game has no row.
     */
    public int getGameLifes(GameEnum gameEnum) {
        int result;
        SQLiteDatabase sqdb = this.getReadableDatabase();

        String query = "SELECT lifes_num, last_game_date, add_life_interval, lifes_max FROM games_lifes WHERE game_name = '" + translateGameEnum(gameEnum) + "';";

        Cursor cursor = sqdb.rawQuery(query, null);

        if(cursor.getCount() > 0) {
            cursor.moveToFirst();

            int lifesNum = cursor.getInt(cursor.getColumnIndex("lifes_num"));
            long lastGameDate = cursor.getLong(cursor.getColumnIndex("last_game_date"));
            long addLifeInterval = cursor.getLong(cursor.getColumnIndex("add_life_interval"));
            int maxLifes = cursor.getInt(cursor.getColumnIndex("lifes_max"));
            cursor.close();
            sqdb.close();

            result = lifesNum;
        } else {
            throw new RuntimeException("Нет количества жизней для игры " + gameEnum);
        }

        return result;
    }


    /**
     * An unlimited-lives purchase overrides the requested count with 25. Every call also moves
     * last_game_date to now, which restarts the refill timer that checkGameLifesAndAddIfNecessary
     * measures.
     */
    public void setGameLifes(GameEnum gameEnum, int lifesNum) {
        if(purchasedGames.get(gameEnum)) {
            lifesNum = 25;
        }

        SQLiteDatabase sqdb = this.getWritableDatabase();

        String insertQuery = "UPDATE games_lifes SET lifes_num = " + lifesNum + ", " +
                "last_game_date = " + (System.currentTimeMillis()) + " " +
                "WHERE game_name = '" + translateGameEnum(gameEnum) + "';";

        sqdb.execSQL(insertQuery);
        sqdb.close();
    }


    /**
     * Restarts the refill timer without changing the life count.
     */
    public void updateLastDate(GameEnum gameEnum) {
        SQLiteDatabase sqdb = this.getWritableDatabase();

        String insertQuery = "UPDATE games_lifes SET last_game_date = " + (System.currentTimeMillis()) + " " +
                "WHERE game_name = '" + translateGameEnum(gameEnum) + "';";

        sqdb.execSQL(insertQuery);
        sqdb.close();
    }


    /**
     * Does nothing for games with unlimited lives, and never goes below 0. For example, 3 lives
     * become 2 with the timer restarted, while 0 stays 0 and the date is left alone.
     */
    public void loseGameLife(GameEnum gameEnum) {
        if(!purchasedGames.get(gameEnum)) {
            List<Long> params = getLastGameDateAndAddLifeInterval(gameEnum);
            int gameLifes = params.get(2).intValue();
            if (gameLifes > 0) {
                setGameLifes(gameEnum, gameLifes - 1);
            }
        }
    }


    /**
     * Adds one life up to the stored maximum. King at 3 of 3 is left unchanged, while 2 of 3
     * becomes 3 and restarts the timer.
     */
    public void addGameLife(GameEnum gameEnum) {
        if(!purchasedGames.get(gameEnum)) {
            List<Long> params = getLastGameDateAndAddLifeInterval(gameEnum);
            int gameLifes = params.get(2).intValue();
            int gameLifesMax = params.get(3).intValue();
            if (gameLifes < gameLifesMax) {
                setGameLifes(gameEnum, gameLifes + 1);
            }
        }
    }


    /**
     * Returns x, y and zoom in that order from the first etc row. It throws when the row is
     * missing, after closing both handles.
     */
    public List<Integer> getScienceParameters() {
        int scienceX;
        int scienceY;
        int scienceZoom;

        SQLiteDatabase sqdb = this.getReadableDatabase();

        String query = "SELECT science_x, science_y, science_zoom FROM etc;";

        Cursor cursor;
        cursor = sqdb.rawQuery(query, null);

        if(cursor.getCount() > 0) {
            cursor.moveToFirst();

            scienceX = cursor.getInt(cursor.getColumnIndex("science_x"));
            scienceY = cursor.getInt(cursor.getColumnIndex("science_y"));
            scienceZoom = cursor.getInt(cursor.getColumnIndex("science_zoom"));

            cursor.close();
            sqdb.close();
        } else {
            cursor.close();
            sqdb.close();
            throw new RuntimeException("Нет science параметров");
        }

        List<Integer> result = new ArrayList<>();
        result.add(scienceX);
        result.add(scienceY);
        result.add(scienceZoom);

        return result;
    }


    /**
     * flagString is used as the column name, so it must name an etc column. Only a stored 1 reads
     * as true.
     */
    public boolean getInstructionFlag(String flagString) {
        SQLiteDatabase sqdb = this.getReadableDatabase();

        String query = "SELECT " + flagString + " FROM etc;";

        Cursor cursor;
        cursor = sqdb.rawQuery(query, null);
        int lotteryInstructionFlag = 0;

        if(cursor.getCount() > 0) {
            cursor.moveToFirst();

            lotteryInstructionFlag = cursor.getInt(cursor.getColumnIndex(flagString));

            cursor.close();
            sqdb.close();
        } else {
            cursor.close();
            sqdb.close();
            throw new RuntimeException("Нет etc параметров");
        }

        boolean result = lotteryInstructionFlag == 1;

        return result;
    }


    /**
     * Reads the flag that buyGame sets for chests. It throws when etc has no row.
     */
    public synchronized boolean getChestsBuyedFlag() {
        SQLiteDatabase sqdb = this.getReadableDatabase();

        String query = "SELECT chests_buyed FROM etc;";

        Cursor cursor;
        cursor = sqdb.rawQuery(query, null);
        int lotteryInstructionFlag = 0;

        if(cursor.getCount() > 0) {
            cursor.moveToFirst();

            lotteryInstructionFlag = cursor.getInt(cursor.getColumnIndex("chests_buyed"));

            cursor.close();
            sqdb.close();
        } else {
            cursor.close();
            sqdb.close();
            throw new RuntimeException("Нет etc параметров");
        }

        boolean result = lotteryInstructionFlag == 1;

        return result;
    }

    /**
     * Reads the flag that buyGame sets for KING.
     */
    public synchronized boolean getKingBuyedFlag() {
        SQLiteDatabase sqdb = this.getReadableDatabase();

        String query = "SELECT king_buyed FROM etc;";

        Cursor cursor;
        cursor = sqdb.rawQuery(query, null);
        int lotteryInstructionFlag = 0;

        if(cursor.getCount() > 0) {
            cursor.moveToFirst();

            lotteryInstructionFlag = cursor.getInt(cursor.getColumnIndex("king_buyed"));

            cursor.close();
            sqdb.close();
        } else {
            cursor.close();
            sqdb.close();
            throw new RuntimeException("Нет etc параметров");
        }

        boolean result = lotteryInstructionFlag == 1;

        return result;
    }


    /**
     * Sets the named etc column to 1; the name must be a column of etc.
     */
    public void turnInstructionFlagOn(String flagName) {
        SQLiteDatabase sqdb = this.getWritableDatabase();

        String insertQuery = "UPDATE etc  SET " + flagName + " = 1;";

        sqdb.execSQL(insertQuery);
        sqdb.close();
    }


    /**
     * Clears the named flag by writing 0 to it; any other stored value would also read as false.
     */
    public void turnInstructionFlagOff(String flagName) {
        SQLiteDatabase sqdb = this.getWritableDatabase();

        String insertQuery = "UPDATE etc  SET " + flagName + " = 0;";

        sqdb.execSQL(insertQuery);
        sqdb.close();
    }


    /**
     * Decodes what_durak from its stored integer. Any value other than 0, 1 or 2 throws instead of
     * falling back to a default.
     */
    public synchronized WhatDurakEnum getWhatsDurak() {
        WhatDurakEnum result;

        SQLiteDatabase sqdb = this.getReadableDatabase();

        String query = "SELECT what_durak FROM etc;";

        Cursor cursor;
        cursor = sqdb.rawQuery(query, null);
        int whatDurak = 0;

        if(cursor.getCount() > 0) {
            cursor.moveToFirst();

            whatDurak = cursor.getInt(cursor.getColumnIndex("what_durak"));

            cursor.close();
            sqdb.close();
        } else {
            cursor.close();
            sqdb.close();
            throw new RuntimeException("Нет etc параметров");
        }

        if(whatDurak == 0) {
            result = WhatDurakEnum.START;
        } else if(whatDurak == 1) {
            result = WhatDurakEnum.NO;
        } else if(whatDurak == 2) {
            result = WhatDurakEnum.YES;
        } else {
            throw new RuntimeException("Неизвестный what_durak " + whatDurak);
        }


        return result;
    }

    /**
     * Writes 1, which getWhatsDurak decodes as NO.
     */
    public synchronized void turnWhatDurakOff() {
        SQLiteDatabase sqdb = this.getWritableDatabase();

        String insertQuery = "UPDATE etc  SET " + WHAT_DURAK + " = 1;";

        sqdb.execSQL(insertQuery);
        sqdb.close();
    }

    /**
     * Writes 2, which getWhatsDurak decodes as YES.
     */
    public synchronized void turnWhatDurakOn() {
        SQLiteDatabase sqdb = this.getWritableDatabase();

        String insertQuery = "UPDATE etc  SET " + WHAT_DURAK + " = 2;";

        sqdb.execSQL(insertQuery);
        sqdb.close();
    }


    /**
     * Writes the coordinates and zoom read back by getScienceParameters in a single UPDATE on the
     * etc row.
     */
    public void saveScienceParameters(Coords coords, Integer zoom) {
        SQLiteDatabase sqdb = this.getWritableDatabase();

        String insertQuery = "UPDATE etc  SET " + SCIENCE_X + " = " + (coords.getX()) + ", " + SCIENCE_Y + " = " + (coords.getY()) + ", " + SCIENCE_ZOOM + " = " + zoom + ";";

        sqdb.execSQL(insertQuery);
        sqdb.close();
    }


    /**
     * Opens its own connection, reads the status name joined through status_id and decodes it. It
     * throws when the mode has no row.
     */
    public StatusesEnum getModeStatus(String ruleString) {
        SQLiteDatabase sqdb = this.getReadableDatabase();

        String query = "SELECT name FROM statuses WHERE _id IN (SELECT status_id FROM modes WHERE name = '" + ruleString + "');";

        Cursor cursor;
        cursor = sqdb.rawQuery(query, null);

        StatusesEnum statusEnum;

        if(cursor.getCount() > 0) {
            cursor.moveToFirst();

            String status = cursor.getString(cursor.getColumnIndex(NAME));

            cursor.close();
            sqdb.close();

            statusEnum = translateStatus(status);
        } else {
            throw new RuntimeException("Нет результата для статуса для режима " + ruleString);
        }

        return statusEnum;
    }

    /**
     * Works on the caller's open connection and closes only its cursor. That lets getModesStatuses
     * look up every rule over one connection.
     */
    public StatusesEnum getModeStatus(String ruleString, SQLiteDatabase sqdb) {
        StatusesEnum statusEnum;

        String query = "SELECT name FROM statuses WHERE _id IN (SELECT status_id FROM modes WHERE name = '" + ruleString + "');";

        Cursor cursor;
        cursor = sqdb.rawQuery(query, null);

        if(cursor.getCount() > 0) {
            cursor.moveToFirst();

            String status = cursor.getString(cursor.getColumnIndex(NAME));

            cursor.close();

            statusEnum = translateStatus(status);
        } else {
            throw new RuntimeException("Нет результата для статуса для режима " + ruleString);
        }

        return statusEnum;
    }

    /**
     * Returns the unlocked shirts decoded with Drawer.translateShirt. When none is unlocked it
     * throws instead of returning an empty list.
     */
    public List<Drawer.ShirtEnum> getUnlockedShirts() {
        SQLiteDatabase sqdb = this.getReadableDatabase();

        String query = "SELECT " + NAME + " FROM lockeds WHERE locked_type_id IN (" +
                "SELECT _id FROM locked_types WHERE name = '" + SHIRTS_TYPE_NAME + "') " +
                "AND locked_status = 1;";

        Cursor cursor;
        cursor = sqdb.rawQuery(query, null);

        if(cursor.getCount() > 0) {
            List<String> shirts = new ArrayList();

            while(cursor.moveToNext()) {
                shirts.add(cursor.getString(cursor.getColumnIndex(NAME)));
            }

            List<Drawer.ShirtEnum> translatedShirts = new ArrayList<>();
            for(String shirt : shirts) {
                translatedShirts.add(Drawer.translateShirt(shirt));
            }

            cursor.close();
            sqdb.close();

            return translatedShirts;
        } else {
            throw new RuntimeException("Нет доступных рубашек");
        }
    }


    /**
     * Looks up the status of each rule from Rules.getAllRules on one connection. A rule with no
     * modes row throws, so the map has an entry for every rule whenever it returns.
     */
    public HashMap<String, StatusesEnum> getModesStatuses() {
        SQLiteDatabase sqdb = this.getReadableDatabase();

        HashMap<String, StatusesEnum> modesStatuses = new HashMap();
        for(String ruleString : Rules.getAllRules()) {
            StatusesEnum statusEnum = getModeStatus(ruleString, sqdb);
            modesStatuses.put(ruleString, statusEnum);
        }

        sqdb.close();

        return modesStatuses;
    }

    /**
     * The result is the count of unlocked opponent-number entries, not the largest number among
     * them. On a fresh database all three are unlocked, so it returns 3.
     */
    public int getMaxOpponentsNumber() {
        SQLiteDatabase sqdb = this.getReadableDatabase();

        String query = "SELECT " + NAME + " FROM lockeds WHERE locked_type_id IN (" +
                "SELECT _id FROM locked_types WHERE name = '" + DbLink.OPPONENTS_NUMBER_TYPE_NAME + "') " +
                "AND locked_status = 1;";

        Cursor cursor;
        cursor = sqdb.rawQuery(query, null);

        if(cursor.getCount() > 0) {
            List<String> opponentsNums = new ArrayList();

            while(cursor.moveToNext()) {
                opponentsNums.add(cursor.getString(cursor.getColumnIndex(NAME)));
            }

            cursor.close();
            sqdb.close();

            return opponentsNums.size();
        } else {
            throw new RuntimeException("Нет результата для количества оппонентов ");
        }
    }

    /**
     * Unlike the shirt and arena lookups, this returns an empty list instead of throwing when no
     * brain is unlocked.
     */
    public List<String> getUnlockedBrains() {
        SQLiteDatabase sqdb = this.getReadableDatabase();

        String query = "SELECT " + NAME + "" +
                " FROM lockeds" +
                " WHERE " + LOCKED_TYPE_ID + " = (" +
                "SELECT _id" +
                " FROM locked_types" +
                " WHERE " + NAME + " = '" + OPPONENTS_TYPE_NAME + "')" +
                " AND " + LOCKED_STATUS + " = 1;";

        Cursor cursor;
        cursor = sqdb.rawQuery(query, null);

        List<String> brains = new ArrayList();

        while(cursor.moveToNext()) {
            brains.add(cursor.getString(cursor.getColumnIndex(NAME)));
        }

        cursor.close();
        sqdb.close();

        return brains;
    }

    /**
     * Builds the Profile only once and returns that instance afterwards. It stays null if the
     * profile table has no row.
     */
    public Profile getProfile() {
        if(profile == null) {
            createProfile();
        }
        return profile;
    }

    /**
     * Creates a Profile from the first row's name only. The money and coin columns are not read
     * here.
     */
    public void createProfile() {
        SQLiteDatabase sqdb = this.getReadableDatabase();

        String query = "SELECT " + NAME + " FROM " + PROFILE_TABLE_NAME + " LIMIT 1";

        Cursor cursor;
        cursor = sqdb.rawQuery(query, null);

        List<String> answers = new ArrayList();

        while(cursor.moveToNext()) {
            profile = new Profile(cursor.getString(cursor.getColumnIndex(NAME)));
        }

        cursor.close();
        sqdb.close();
    }

    /**
     * Gives the stored name for each opponent count: one, two or three. A null argument reaches
     * the else branch and throws.
     */
    public static String translateOpponentsNumber(OpponentsNumberEnum num) {
        String name;

        if(num == OpponentsNumberEnum.ONE) {
            name = "one";
        } else if(num == OpponentsNumberEnum.TWO) {
            name = "two";
        } else if(num == OpponentsNumberEnum.THREE) {
            name = "three";
        } else {
            throw new RuntimeException("Неизвестный енам количества игроков");
        }

        return name;
    }

    /**
     * Same as getUnlockedShirts but decodes arenas with Drawer.translateArena. It throws when no
     * arena is unlocked.
     */
    public List<Drawer.ArenaEnum> getUnlockedArenas() {
        SQLiteDatabase sqdb = this.getReadableDatabase();

        String query = "SELECT " + NAME + " FROM lockeds WHERE locked_type_id IN (" +
                "SELECT _id FROM locked_types WHERE name = '" + ARENA_TYPE_NAME + "') " +
                "AND locked_status = 1;";

        Cursor cursor;
        cursor = sqdb.rawQuery(query, null);

        if(cursor.getCount() > 0) {
            List<String> arenas = new ArrayList();

            while(cursor.moveToNext()) {
                arenas.add(cursor.getString(cursor.getColumnIndex(NAME)));
            }

            List<Drawer.ArenaEnum> translatedArenas = new ArrayList<>();
            for(String arena : arenas) {
                translatedArenas.add(Drawer.translateArena(arena));
            }

            cursor.close();
            sqdb.close();

            return translatedArenas;
        } else {
            throw new RuntimeException("Нет доступных рубашек");
        }
    }


    /**
     * Empties only modes and brains and leaves every other table as it is. Afterwards
     * getModeStatus throws for any rule until the modes rows are recreated.
     */
    public void clearDb() {
        SQLiteDatabase sqdb = this.getWritableDatabase();

        String clearModesQuery = "DELETE FROM " + MODES_TABLE_NAME + "";

        sqdb.execSQL(clearModesQuery);

        String clearBrainsQuery = "DELETE FROM " + BRAINS_TABLE_NAME + "";

        sqdb.execSQL(clearBrainsQuery);

        sqdb.close();
    }


    /**
     * Called by the helper for a new database, and by onUpgrade on the same connection after the
     * old tables are dropped. Both run inside the helper's transaction, so the temporary backup
     * tables are still visible here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The tables are created before any seeding. The seed inserts resolve status and
        // locked-type ids through subqueries, and a subquery that finds no row would leave the id
        // NULL.
        db.execSQL(SQL_CREATE_STATUSES_TABLE);
        db.execSQL(SQL_CREATE_MODES_TABLE);
        db.execSQL(SQL_CREATE_BRAINS_TABLE);
        db.execSQL(SQL_CREATE_ACTIONS_TABLE);
        db.execSQL(SQL_CREATE_PROFILE_TABLE);
        db.execSQL(SQL_CREATE_STATISTICS_TABLE);
        db.execSQL(SQL_CREATE_LOCKED_TYPES_TABLE);
        db.execSQL(SQL_CREATE_LOCKEDS_TABLE);
        db.execSQL(SQL_CREATE_INNER_STATISTICS_TABLE);
        db.execSQL(SQL_CREATE_CHESTS_MODES_TABLE);
        db.execSQL(SQL_CREATE_GAMES_LIFES_TABLE);
        db.execSQL(SQL_CREATE_ETC_TABLE);

        // Order matters: statuses must exist before modes and chests_modes, and locked types
        // before lockeds.
        generateStatuses(db);
        generateModes(db);
        generateChestsModes(db);
        generateBrainsEntries(db);
        createLockedTypes(db);
        createLockeds(db);

        // A new profile is named "unknown" with zero money and coins. During an upgrade the money,
        // coins and start date are copied back below, but the name stays "unknown".
        String createProfileEntry = createProfile("unknown");
        db.execSQL(createProfileEntry);




        String createStatisticsEntry = createStatistics();
        db.execSQL(createStatisticsEntry);



        // The replay calls updatePyramidStatistics once per recorded game. A value of 12 adds 12
        // played games and 12 wins to the freshly zeroed row.
        if(forUpgradeMap != null) {

            if(forUpgradeMap.containsKey("statistics")) {
                if(forUpgradeMap.get("statistics").containsKey("pyramid_games_played")) {
                    int value = Integer.parseInt(forUpgradeMap.get("statistics").get("pyramid_games_played"));

                    for (int i = 0; i < value; i++) {
                        updatePyramidStatistics(true);
                    }
                }
            }
        }


        // Lives and settings are seeded after statistics. That way the upgrade block below always
        // has a row to overwrite in games_lifes and etc.
        generateGamesLifes(db);

        generateEtc(db);



        // after an upgrade, restore the progress kept in the temporary backup tables
        if(thisIsUpgrade) {
            // BUYED is restored first and ON second. A mode in both backups can only end up ON.
            // Modes restored this way keep their status even if updateLearnedModes would not have
            // reached them.
            String entry = "UPDATE modes SET status_id = (SELECT _id FROM statuses WHERE name = '" + translateStatus(StatusesEnum.BUYED) + "')" +
                    " WHERE name IN (SELECT name FROM " + MODES_TABLE_NAME + "_backup_buyed);";
            db.execSQL(entry);
            entry = "UPDATE modes SET status_id = (SELECT _id FROM statuses WHERE name = '" + translateStatus(StatusesEnum.ON) + "')" +
                    " WHERE name IN (SELECT name FROM " + MODES_TABLE_NAME + "_backup_oned);";
            db.execSQL(entry);
            // Each subquery reads the single backup row. If the old profile table had no row,
            // these columns become NULL.
            entry = "UPDATE profile SET game_money = (SELECT game_money FROM " + PROFILE_TABLE_NAME + "_backup )," +
                    " date_profile_started = (SELECT date_profile_started FROM " + PROFILE_TABLE_NAME + "_backup )," +
                    " coins = (SELECT coins FROM " + PROFILE_TABLE_NAME + "_backup ) ;";

            db.execSQL(entry);
            // Only these eight counters are carried over. The other statistics, such as wins and
            // cards, restart at zero after an upgrade.
            entry = "UPDATE statistics SET durak_games_played = (SELECT durak_games_played FROM " + STATISTICS_TABLE_NAME + "_backup )," +
                    " durak_cards_teetered = (SELECT durak_cards_teetered FROM " + STATISTICS_TABLE_NAME + "_backup )," +
                    " durak_from_deck_cards_taked = (SELECT durak_from_deck_cards_taked FROM " + STATISTICS_TABLE_NAME + "_backup )," +
                    " durak_bribes_defeated = (SELECT durak_bribes_defeated FROM " + STATISTICS_TABLE_NAME + "_backup )," +
                    " durak_bribes_started = (SELECT durak_bribes_started FROM " + STATISTICS_TABLE_NAME + "_backup )," +
                    " pyramid_games_played = (SELECT pyramid_games_played FROM " + STATISTICS_TABLE_NAME + "_backup )," +
                    " chests_games_played = (SELECT chests_games_played FROM " + STATISTICS_TABLE_NAME + "_backup )," +
                    " king_games_played = (SELECT king_games_played FROM " + STATISTICS_TABLE_NAME + "_backup );";

            db.execSQL(entry);

            // Every name unlocked before the upgrade is unlocked again, matched by name only
            // across all locked types.
            entry = "UPDATE lockeds SET locked_status = 1 WHERE name IN (SELECT name FROM " + LOCKEDS_TABLE_NAME + "_backup);";
            db.execSQL(entry);

            entry = "UPDATE chests_modes SET status_id = (SELECT _id FROM statuses WHERE name = '" + translateStatus(StatusesEnum.BUYED) + "')" +
                    " WHERE name IN (SELECT name FROM " + CHESTS_MODES_TABLE_NAME + "_backup_buyed);";
            db.execSQL(entry);
            entry = "UPDATE chests_modes SET status_id = (SELECT _id FROM statuses WHERE name = '" + translateStatus(StatusesEnum.ON) + "')" +
                    " WHERE name IN (SELECT name FROM " + CHESTS_MODES_TABLE_NAME + "_backup_oned);";
            db.execSQL(entry);

            // Only the count and last date are restored for each game. The interval and maximum
            // keep the values just written by generateGamesLifes, so seed changes to those two
            // apply to upgraded databases.
            entry = "UPDATE " + GAMES_LIFES_TABLE_NAME + "" +
                    " SET " + LIFES_NUM + " = (SELECT " + LIFES_NUM + " FROM " + GAMES_LIFES_TABLE_NAME + "_backup" +
                    " WHERE " + GAME_NAME + " = '" + translateGameEnum(GameEnum.PYRAMID) + "')," +
                    " " + LAST_GAME_DATE + " = (SELECT " + LAST_GAME_DATE + " FROM " + GAMES_LIFES_TABLE_NAME + "_backup" +
                    " WHERE " + GAME_NAME + " = '" + translateGameEnum(GameEnum.PYRAMID) + "')" +
                    " WHERE " + GAME_NAME + " = '" + translateGameEnum(GameEnum.PYRAMID) + "';";
            db.execSQL(entry);

            entry = "UPDATE " + GAMES_LIFES_TABLE_NAME + "" +
                    " SET " + LIFES_NUM + " = (SELECT " + LIFES_NUM + " FROM " + GAMES_LIFES_TABLE_NAME + "_backup" +
                    " WHERE " + GAME_NAME + " = '" + translateGameEnum(GameEnum.DURAK) + "')," +
                    " " + LAST_GAME_DATE + " = (SELECT " + LAST_GAME_DATE + " FROM " + GAMES_LIFES_TABLE_NAME + "_backup" +
                    " WHERE " + GAME_NAME + " = '" + translateGameEnum(GameEnum.DURAK) + "')" +
                    " WHERE " + GAME_NAME + " = '" + translateGameEnum(GameEnum.DURAK) + "';";
            db.execSQL(entry);

            entry = "UPDATE " + GAMES_LIFES_TABLE_NAME + "" +
                    " SET " + LIFES_NUM + " = (SELECT " + LIFES_NUM + " FROM " + GAMES_LIFES_TABLE_NAME + "_backup" +
                    " WHERE " + GAME_NAME + " = '" + translateGameEnum(GameEnum.CHESTS) + "')," +
                    " " + LAST_GAME_DATE + " = (SELECT " + LAST_GAME_DATE + " FROM " + GAMES_LIFES_TABLE_NAME + "_backup" +
                    " WHERE " + GAME_NAME + " = '" + translateGameEnum(GameEnum.CHESTS) + "')" +
                    " WHERE " + GAME_NAME + " = '" + translateGameEnum(GameEnum.CHESTS) + "';";
            db.execSQL(entry);

            entry = "UPDATE " + GAMES_LIFES_TABLE_NAME + "" +
                    " SET " + LIFES_NUM + " = (SELECT " + LIFES_NUM + " FROM " + GAMES_LIFES_TABLE_NAME + "_backup" +
                    " WHERE " + GAME_NAME + " = '" + translateGameEnum(GameEnum.KING) + "')," +
                    " " + LAST_GAME_DATE + " = (SELECT " + LAST_GAME_DATE + " FROM " + GAMES_LIFES_TABLE_NAME + "_backup" +
                    " WHERE " + GAME_NAME + " = '" + translateGameEnum(GameEnum.KING) + "')" +
                    " WHERE " + GAME_NAME + " = '" + translateGameEnum(GameEnum.KING) + "';";
            db.execSQL(entry);


            // Every setting column is copied back from the backup row, including purchases and
            // volumes. The poly attack flag arrives as the value decided in onUpgrade.
            entry = "UPDATE " + ETC_TABLE_NAME + "" +
                    " SET " + SCIENCE_X + " = (SELECT " + SCIENCE_X + " FROM " + ETC_TABLE_NAME + "_backup)," +
                    " " + SCIENCE_Y + " = (SELECT " + SCIENCE_Y + " FROM " + ETC_TABLE_NAME + "_backup)," +
                    " " + SCIENCE_ZOOM + " = (SELECT " + SCIENCE_ZOOM + " FROM " + ETC_TABLE_NAME + "_backup)," +
                    " " + WHAT_DURAK + " = (SELECT " + WHAT_DURAK + " FROM " + ETC_TABLE_NAME + "_backup)," +
                    " " + LOTTERY_INSTRUCTION_FLAG + " = (SELECT " + LOTTERY_INSTRUCTION_FLAG + " FROM " + ETC_TABLE_NAME + "_backup)," +
                    " " + CHESTS_BUYED + " = (SELECT " + CHESTS_BUYED + " FROM " + ETC_TABLE_NAME + "_backup)," +
                    " " + KING_BUYED + " = (SELECT " + KING_BUYED + " FROM " + ETC_TABLE_NAME + "_backup)," +
                    " " + PYRAMID_WINS_BEFORE_LOTTERY + " = (SELECT " + PYRAMID_WINS_BEFORE_LOTTERY + " FROM " + ETC_TABLE_NAME + "_backup)," +
                    " " + PYRAMID_WINS_NOW + " = (SELECT " + PYRAMID_WINS_NOW + " FROM " + ETC_TABLE_NAME + "_backup)," +
                    " " + DURAK_WINS_BEFORE_LOTTERY + " = (SELECT " + DURAK_WINS_BEFORE_LOTTERY + " FROM " + ETC_TABLE_NAME + "_backup)," +
                    " " + CHESTS_WINS_BEFORE_LOTTERY + " = (SELECT " + CHESTS_WINS_BEFORE_LOTTERY + " FROM " + ETC_TABLE_NAME + "_backup)," +
                    " " + KING_WINS_BEFORE_LOTTERY + " = (SELECT " + KING_WINS_BEFORE_LOTTERY + " FROM " + ETC_TABLE_NAME + "_backup)," +
                    " " + ARMENIAN_INSTRUCTION_FLAG + " = (SELECT " + ARMENIAN_INSTRUCTION_FLAG + " FROM " + ETC_TABLE_NAME + "_backup)," +
                    " " + POLY_ATTACK_INSTRUCTION_FLAG + " = (SELECT " + POLY_ATTACK_INSTRUCTION_FLAG + " FROM " + ETC_TABLE_NAME + "_backup)," +
                    " " + SECOND_TRY_INSTRUCTION_FLAG + " = (SELECT " + SECOND_TRY_INSTRUCTION_FLAG + " FROM " + ETC_TABLE_NAME + "_backup)," +
                    " " + POKER_INSTRUCTION_FLAG + " = (SELECT " + POKER_INSTRUCTION_FLAG + " FROM " + ETC_TABLE_NAME + "_backup)," +
                    " " + ANY_ATTACK_INSTRUCTION_FLAG + " = (SELECT " + ANY_ATTACK_INSTRUCTION_FLAG + " FROM " + ETC_TABLE_NAME + "_backup)," +
                    " " + SOUND_ON + " = (SELECT " + SOUND_ON + " FROM " + ETC_TABLE_NAME + "_backup)," +
                    " " + MUSIC_ON + " = (SELECT " + MUSIC_ON + " FROM " + ETC_TABLE_NAME + "_backup)," +
                    " " + SOUND_VOLUME + " = (SELECT " + SOUND_VOLUME + " FROM " + ETC_TABLE_NAME + "_backup)," +
                    " " + MUSIC_VOLUME + " = (SELECT " + MUSIC_VOLUME + " FROM " + ETC_TABLE_NAME + "_backup)," +
                    " " + AD_FREE + " = (SELECT " + AD_FREE + " FROM " + ETC_TABLE_NAME + "_backup)," +
                    " " + UNLIMITED_PYRAMID_LIFES + " = (SELECT " + UNLIMITED_PYRAMID_LIFES + " FROM " + ETC_TABLE_NAME + "_backup)," +
                    " " + UNLIMITED_DURAK_LIFES + " = (SELECT " + UNLIMITED_DURAK_LIFES + " FROM " + ETC_TABLE_NAME + "_backup)," +
                    " " + UNLIMITED_CHESTS_LIFES + " = (SELECT " + UNLIMITED_CHESTS_LIFES + " FROM " + ETC_TABLE_NAME + "_backup)," +
                    " " + UNLIMITED_KING_LIFES + " = (SELECT " + UNLIMITED_KING_LIFES + " FROM " + ETC_TABLE_NAME + "_backup)," +
                    " " + PERMANENT_DURAK_TRIPLE + " = (SELECT " + PERMANENT_DURAK_TRIPLE + " FROM " + ETC_TABLE_NAME + "_backup);";
            db.execSQL(entry);
        }
    }

    /**
     * Set only by onUpgrade. It tells onCreate to copy the backup tables back after seeding.
     */
    public boolean thisIsUpgrade = false;


    /**
     * Returns the INSERT statement for the single profile row without running it. The start date
     * uses SQLite's CURRENT_TIMESTAMP and the daily date uses CURRENT_DATE.
     */
    public String createProfile(String name) {
        String result = "";

        result += "INSERT INTO profile (" +
                "name, " +
                "game_money, " +
                "online_money, " +
                "real_money, " +
                "date_profile_started, " +
                "starts_today, " +
                "date_for_starts_today, " +
                "coins) " +
                "VALUES " +
                "('" + name + "', " +
                "0, " +
                "0, " +
                "0, " +
                "CURRENT_TIMESTAMP, " +
                "0, " +
                "CURRENT_DATE, " +
                "0);";

        return result;
    }

    /**
     * Reads the profit copied into modes at creation rather than the Java map. The name must match
     * a row, since the cursor is read without checking that a row came back.
     */
    public int getModeProfit(String ruleName) {
        SQLiteDatabase sqdb = this.getReadableDatabase();

        String query = "SELECT " + MODES_PROFIT + " FROM " + MODES_TABLE_NAME + " WHERE name = '" + ruleName + "';";
        Cursor cursor = sqdb.rawQuery(query, null);
        cursor.moveToNext();
        int result = cursor.getInt(cursor.getColumnIndex(MODES_PROFIT));
        cursor.close();
        sqdb.close();

        return result;
    }


    /**
     * Same as getModeProfit but reads the chests_modes table, so the rule name must exist there.
     */
    public int getChestsModeProfit(String ruleName) {
        SQLiteDatabase sqdb = this.getReadableDatabase();

        String query = "SELECT " + MODES_PROFIT + " FROM " + CHESTS_MODES_TABLE_NAME + " WHERE name = '" + ruleName + "';";
        Cursor cursor = sqdb.rawQuery(query, null);
        cursor.moveToNext();
        int result = cursor.getInt(cursor.getColumnIndex(MODES_PROFIT));
        cursor.close();
        sqdb.close();

        return result;
    }


    /**
     * Inserts the four statuses in enum order. The map here and translateStatus must hold the same
     * names. Lookups always go by name, so the generated ids carry no meaning of their own.
     */
    public void generateStatuses(SQLiteDatabase db) {
        HashMap<StatusesEnum, String> map = new HashMap();

        map.put(StatusesEnum.NOT_LEARNING, "not_learning");
        map.put(StatusesEnum.LEARNING, "learning");
        map.put(StatusesEnum.BUYED, "buyed");
        map.put(StatusesEnum.ON, "on");

        for(StatusesEnum statusEnum : StatusesEnum.values()) {
            db.execSQL("INSERT INTO " + STATUSES_TABLE_NAME + "(" + NAME + ") VALUES ('" + map.get(statusEnum) + "');");
        }
    }

    /**
     * The numbered block comments index each game's columns. The VALUES list must keep exactly one
     * zero per column: 14 for durak, 7 for pyramid, 6 for chests and 9 for king, 36 in total.
     */
    public String createStatistics() {
        String result = "";

        result += "INSERT INTO " + STATISTICS_TABLE_NAME + " ( " +
                /*0*/DURAK_TIME_PLAYED + ", " +
                /*1*/DURAK_GAMES_PLAYED + ", " +
                /*2*/DURAK_GAMES_WINS + ", " +
                /*3*/DURAK_GAMES_FOOLED + ", " +
                /*4*/DURAK_GAMES_DRAWED + ", " +
                /*5*/DURAK_CARDS_HOLDED + ", " +
                /*6*/DURAK_CARDS_THROWED + ", " +
                /*7*/DURAK_CARDS_TAKED + ", " +
                /*8*/DURAK_FROM_DECK_CARDS_TAKED + ", " +
                /*9*/DURAK_CARDS_TEETERED + ", " +
                /*10*/DURAK_CARDS_TRANSFERED + ", " +
                /*11*/DURAK_BRIBES_STARTED + ", " +
                /*12*/DURAK_BRIBES_TAKED + ", " +
                /*13*/DURAK_BRIBES_DEFEATED + ", " +

        /*0*/PYRAMID_TIME_PLAYED + ", " +
                /*1*/PYRAMID_GAMES_PLAYED + ", " +
                /*2*/PYRAMID_GAMES_WINNED + ", " +
                /*3*/PYRAMID_GAMES_LOOSED + ", " +
                /*4*/PYRAMID_CARDS_OUT + ", " +
                /*5*/PYRAMID_CHAINS + ", " +
                /*6*/PYRAMID_LONGEST_CHAIN + ", " +

        /*0*/CHESTS_TIME_PLAYED + ", " +
                /*1*/CHESTS_GAMES_PLAYED + ", " +
                /*2*/CHESTS_GAMES_WINNED + ", " +
                /*3*/CHESTS_GAMES_LOOSED + ", " +
                /*4*/CHESTS_CHESTS_COLLECTED + ", " +
                /*5*/CHESTS_CARDS_GUESSED + ", " +

        /*0*/KING_TIME_PLAYED + ", " +
                /*1*/KING_GAMES_PLAYED + ", " +
                /*2*/KING_GAMES_WINNED + ", " +
                /*3*/KING_GAMES_LOOSED + ", " +
                /*4*/KING_FIRST_WAS + ", " +
                /*5*/KING_SECOND_WAS + ", " +
                /*6*/KING_THIRD_WAS + ", " +
                /*7*/KING_FOURST_WAS + ", " +
                /*8*/KING_SCORE_BLANCE +

                ") VALUES (0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, " +
                "0, 0, 0, 0, 0, 0, 0, " +
                "0, 0, 0, 0, 0, 0, " +
                "0, 0, 0, 0, 0, 0, 0, 0, 0" +
                ");";

        return result;
    }

    /**
     * Reads coins from the first profile row, or 0 when there is none.
     */
    public int getCoins() {
        int result = 0;

        String query = "SELECT " + COINS + " FROM " + PROFILE_TABLE_NAME + " LIMIT 1;";

        SQLiteDatabase sqdb = this.getReadableDatabase();
        Cursor cursor;
        cursor = sqdb.rawQuery(query, null);

        while(cursor.moveToNext()) {
            result = cursor.getInt(cursor.getColumnIndex(COINS));
        }

        cursor.close();
        sqdb.close();

        return result;
    }

    /**
     * Reads the coins, adds one in Java and writes the result back. Two calls that overlap could
     * both write the same total.
     */
    public void addCoin() {
        int coins = getCoins();
        coins++;

        SQLiteDatabase sqdb = this.getWritableDatabase();

        String insertQuery = "UPDATE " + PROFILE_TABLE_NAME + "  SET " + COINS + " = " + String.valueOf(coins) + ";";

        sqdb.execSQL(insertQuery);

        sqdb.close();
    }

    /**
     * Reads, subtracts one and writes back. There is no floor, so coins can go negative.
     */
    public void substractCoin() {
        int coins = getCoins();
        coins--;

        SQLiteDatabase sqdb = this.getWritableDatabase();

        String insertQuery = "UPDATE " + PROFILE_TABLE_NAME + "  SET " + COINS + " = " + String.valueOf(coins) + ";";

        sqdb.execSQL(insertQuery);

        sqdb.close();
    }


    /**
     * Unlike the buy methods, the addition runs in one SQL statement. A negative amount lowers the
     * balance with no floor.
     */
    public void addMoney(int money) {
        SQLiteDatabase sqdb = this.getWritableDatabase();

        String insertQuery = "UPDATE " + PROFILE_TABLE_NAME + "  SET " + GAME_MONEY + " = " +
                "(SELECT " + GAME_MONEY + " FROM " + PROFILE_TABLE_NAME + " LIMIT 1)" + " + " + String.valueOf(money) + ";";

        sqdb.execSQL(insertQuery);

        sqdb.close();
    }


    /**
     * Adds the game's deltas to the stored money and durak counters and writes them back. When
     * offline is true the money sum is computed but not written, while the counters are updated
     * either way.
     */
    public void addDurakStatistics(DurakStatistics statistics, boolean offline) {

        int game_money = 0;
        String query = "SELECT " + GAME_MONEY + " FROM " + PROFILE_TABLE_NAME + " LIMIT 1;";
        SQLiteDatabase sqdb = this.getReadableDatabase();
        Cursor cursor;
        cursor = sqdb.rawQuery(query, null);

        while(cursor.moveToNext()) {
            game_money = (cursor.getInt(cursor.getColumnIndex(GAME_MONEY)));

            // Money is computed only inside the loop. With no profile row it stays 0, and an
            // online call would then write 0.
            game_money = game_money + statistics.getGame_money();
        }

        cursor.close();

        // Time played is selected along with the counters but is neither read nor written, so it
        // keeps its stored value.
        query = "SELECT " + DURAK_TIME_PLAYED + ", " +
                DURAK_GAMES_PLAYED + ", " +
                DURAK_GAMES_WINS + ", " +
                DURAK_GAMES_FOOLED + ", " +
                DURAK_GAMES_DRAWED + ", " +
                DURAK_CARDS_HOLDED + ", " +
                DURAK_CARDS_THROWED + ", " +
                DURAK_CARDS_TAKED + ", " +
                DURAK_FROM_DECK_CARDS_TAKED + ", " +
                DURAK_CARDS_TEETERED + ", " +
                DURAK_CARDS_TRANSFERED + ", " +
                DURAK_BRIBES_STARTED + ", " +
                DURAK_BRIBES_TAKED + ", " +
                DURAK_BRIBES_DEFEATED + " FROM " + STATISTICS_TABLE_NAME + " LIMIT 1;";

        cursor = sqdb.rawQuery(query, null);

        int games_played = 0;
        int games_wins = 0;
        int games_fooled = 0;
        int games_drawed = 0;
        int cards_holded = 0;
        int cards_throwed = 0;
        int cards_taked = 0;
        int from_deck_cards_taked = 0;
        int cards_teetered = 0;
        int cards_transfered = 0;
        int bribes_started = 0;
        int bribes_taked = 0;
        int bribes_defeated = 0;

        while(cursor.moveToNext()) {
            games_played = (cursor.getInt(cursor.getColumnIndex(DURAK_GAMES_PLAYED)));
            games_wins = (cursor.getInt(cursor.getColumnIndex(DURAK_GAMES_WINS)));
            games_fooled = (cursor.getInt(cursor.getColumnIndex(DURAK_GAMES_FOOLED)));
            games_drawed = (cursor.getInt(cursor.getColumnIndex(DURAK_GAMES_DRAWED)));
            cards_holded = (cursor.getInt(cursor.getColumnIndex(DURAK_CARDS_HOLDED)));
            cards_throwed = (cursor.getInt(cursor.getColumnIndex(DURAK_CARDS_THROWED)));
            cards_taked = (cursor.getInt(cursor.getColumnIndex(DURAK_CARDS_TAKED)));
            from_deck_cards_taked = (cursor.getInt(cursor.getColumnIndex(DURAK_FROM_DECK_CARDS_TAKED)));
            cards_teetered = (cursor.getInt(cursor.getColumnIndex(DURAK_CARDS_TEETERED)));
            cards_transfered = (cursor.getInt(cursor.getColumnIndex(DURAK_CARDS_TRANSFERED)));
            bribes_started = (cursor.getInt(cursor.getColumnIndex(DURAK_BRIBES_STARTED)));
            bribes_taked = (cursor.getInt(cursor.getColumnIndex(DURAK_BRIBES_TAKED)));
            bribes_defeated = (cursor.getInt(cursor.getColumnIndex(DURAK_BRIBES_DEFEATED)));

            // Each counter is stored plus delta. For example, 10 stored games plus 1 from this
            // game writes 11, and 3 stored transfers plus 2 writes 5.
            games_played = games_played + statistics.getGames_played();
            games_wins = games_wins + statistics.getGames_wins();
            games_fooled = games_fooled + statistics.getGames_fooles();
            games_drawed = games_drawed + statistics.getGames_drawed();
            cards_holded = cards_holded + statistics.getCards_holded();
            cards_throwed = cards_throwed + statistics.getCards_throwed();
            cards_taked = cards_taked + statistics.getCards_taked();
            from_deck_cards_taked = from_deck_cards_taked + statistics.getFrom_deck_cards_taked();
            cards_teetered = cards_teetered + statistics.getCards_teetered();
            cards_transfered = cards_transfered + statistics.getCards_transfered();
            bribes_started = bribes_started + statistics.getBribes_started();
            bribes_taked = bribes_taked + statistics.getBribes_taked();
            bribes_defeated = bribes_defeated + statistics.getBribes_defeated();
        }

        cursor.close();
        sqdb.close();

        sqdb = this.getWritableDatabase();

        // Only online games change the balance. The UPDATE has no WHERE, so it sets game_money on
        // every profile row.
        if (!offline) {
            String insertQuery = "UPDATE " + PROFILE_TABLE_NAME + "  SET " + GAME_MONEY + " = " + String.valueOf(game_money) + ";";

            sqdb.execSQL(insertQuery);
        }


        {
            String insertQuery = "UPDATE " + STATISTICS_TABLE_NAME +
                    "  SET " + DURAK_GAMES_PLAYED + " = " + String.valueOf(games_played) + ", " +
                    DURAK_GAMES_WINS + " = " + String.valueOf(games_wins) + ", " +
                    DURAK_GAMES_FOOLED + " = " + String.valueOf(games_fooled) + ", " +
                    DURAK_GAMES_DRAWED + " = " + String.valueOf(games_drawed) + ", " +
                    DURAK_CARDS_HOLDED + " = " + String.valueOf(cards_holded) + ", " +
                    DURAK_CARDS_THROWED + " = " + String.valueOf(cards_throwed) + ", " +
                    DURAK_CARDS_TAKED + " = " + String.valueOf(cards_taked) + ", " +
                    DURAK_FROM_DECK_CARDS_TAKED + " = " + String.valueOf(from_deck_cards_taked) + ", " +
                    DURAK_CARDS_TEETERED + " = " + String.valueOf(cards_teetered) + ", " +
                    DURAK_CARDS_TRANSFERED + " = " + String.valueOf(cards_transfered) + ", " +
                    DURAK_BRIBES_STARTED + " = " + String.valueOf(bribes_started) + ", " +
                    DURAK_BRIBES_TAKED + " = " + String.valueOf(bribes_taked) + ", " +
                    DURAK_BRIBES_DEFEATED + " = " + String.valueOf(bribes_defeated) + ";";

            sqdb.execSQL(insertQuery);
        }

        sqdb.close();
    }


    /**
     * Adds one to the chests played count by reading and writing it back. With no statistics row
     * the UPDATE has no row to change.
     */
    public void addChestsStatistics() {
        String query = "SELECT " + CHESTS_GAMES_PLAYED + " FROM " + STATISTICS_TABLE_NAME + " LIMIT 1;";
        SQLiteDatabase sqdb = this.getReadableDatabase();
        Cursor cursor;
        cursor = sqdb.rawQuery(query, null);

        int games_played = 0;

        while(cursor.moveToNext()) {
            games_played = (cursor.getInt(cursor.getColumnIndex(CHESTS_GAMES_PLAYED)));

            games_played = games_played + 1;
        }

        cursor.close();
        sqdb.close();

        sqdb = this.getWritableDatabase();

        {
            String insertQuery = "UPDATE " + STATISTICS_TABLE_NAME + "  SET " + CHESTS_GAMES_PLAYED + " = " + String.valueOf(games_played) + ";";

            sqdb.execSQL(insertQuery);
        }

        sqdb.close();
    }


    /**
     * Same increment as addChestsStatistics, applied to the king played count.
     */
    public void addKingStatistics() {
        String query = "SELECT " + KING_GAMES_PLAYED + " FROM " + STATISTICS_TABLE_NAME + " LIMIT 1;";
        SQLiteDatabase sqdb = this.getReadableDatabase();
        Cursor cursor;
        cursor = sqdb.rawQuery(query, null);

        int games_played = 0;

        while(cursor.moveToNext()) {
            games_played = (cursor.getInt(cursor.getColumnIndex(KING_GAMES_PLAYED)));

            games_played = games_played + 1;
        }

        cursor.close();
        sqdb.close();

        sqdb = this.getWritableDatabase();

        {
            String insertQuery = "UPDATE " + STATISTICS_TABLE_NAME + "  SET " + KING_GAMES_PLAYED + " = " + String.valueOf(games_played) + ";";

            sqdb.execSQL(insertQuery);
        }

        sqdb.close();
    }


    /**
     * Returns the durak counters keyed by their column names, leaving out time played. With no row
     * the map is empty.
     */
    public HashMap<String, Integer> getDurakStatistics() {


        String query = "SELECT " + DURAK_TIME_PLAYED + ", " +
                DURAK_GAMES_PLAYED + ", " +
                DURAK_GAMES_WINS + ", " +
                DURAK_GAMES_FOOLED + ", " +
                DURAK_GAMES_DRAWED + ", " +
                DURAK_CARDS_HOLDED + ", " +
                DURAK_CARDS_THROWED + ", " +
                DURAK_CARDS_TAKED + ", " +
                DURAK_FROM_DECK_CARDS_TAKED + ", " +
                DURAK_CARDS_TEETERED + ", " +
                DURAK_CARDS_TRANSFERED + ", " +
                DURAK_BRIBES_STARTED + ", " +
                DURAK_BRIBES_TAKED + ", " +
                DURAK_BRIBES_DEFEATED + " FROM " + STATISTICS_TABLE_NAME + " LIMIT 1;";
        SQLiteDatabase sqdb = this.getReadableDatabase();
        Cursor cursor;
        cursor = sqdb.rawQuery(query, null);

        HashMap<String, Integer> result = new HashMap();

        while(cursor.moveToNext()) {
            result.put(DURAK_GAMES_PLAYED, (cursor.getInt(cursor.getColumnIndex(DURAK_GAMES_PLAYED))));
            result.put(DURAK_GAMES_WINS, (cursor.getInt(cursor.getColumnIndex(DURAK_GAMES_WINS))));
            result.put(DURAK_GAMES_FOOLED, (cursor.getInt(cursor.getColumnIndex(DURAK_GAMES_FOOLED))));
            result.put(DURAK_GAMES_DRAWED, (cursor.getInt(cursor.getColumnIndex(DURAK_GAMES_DRAWED))));
            result.put(DURAK_CARDS_HOLDED, (cursor.getInt(cursor.getColumnIndex(DURAK_CARDS_HOLDED))));
            result.put(DURAK_CARDS_THROWED, (cursor.getInt(cursor.getColumnIndex(DURAK_CARDS_THROWED))));
            result.put(DURAK_CARDS_TAKED, (cursor.getInt(cursor.getColumnIndex(DURAK_CARDS_TAKED))));
            result.put(DURAK_FROM_DECK_CARDS_TAKED, (cursor.getInt(cursor.getColumnIndex(DURAK_FROM_DECK_CARDS_TAKED))));
            result.put(DURAK_CARDS_TEETERED, (cursor.getInt(cursor.getColumnIndex(DURAK_CARDS_TEETERED))));
            result.put(DURAK_CARDS_TRANSFERED, (cursor.getInt(cursor.getColumnIndex(DURAK_CARDS_TRANSFERED))));
            result.put(DURAK_BRIBES_STARTED, (cursor.getInt(cursor.getColumnIndex(DURAK_BRIBES_STARTED))));
            result.put(DURAK_BRIBES_TAKED, (cursor.getInt(cursor.getColumnIndex(DURAK_BRIBES_TAKED))));
            result.put(DURAK_BRIBES_DEFEATED, (cursor.getInt(cursor.getColumnIndex(DURAK_BRIBES_DEFEATED))));
        }

        cursor.close();
        sqdb.close();

        return result;
    }


    /**
     * Returns only the chests played count, under its column name.
     */
    public HashMap<String, Integer> getChestsStatistics() {
        String query = "SELECT " + CHESTS_GAMES_PLAYED + " FROM " + STATISTICS_TABLE_NAME + " LIMIT 1;";
        SQLiteDatabase sqdb = this.getReadableDatabase();
        Cursor cursor;
        cursor = sqdb.rawQuery(query, null);

        HashMap<String, Integer> result = new HashMap();

        while(cursor.moveToNext()) {
            result.put(CHESTS_GAMES_PLAYED, (cursor.getInt(cursor.getColumnIndex(CHESTS_GAMES_PLAYED))));
        }

        cursor.close();
        sqdb.close();

        return result;
    }


    /**
     * Returns only the king played count, under its column name.
     */
    public HashMap<String, Integer> getKingStatistics() {
        String query = "SELECT " + KING_GAMES_PLAYED + " FROM " + STATISTICS_TABLE_NAME + " LIMIT 1;";
        SQLiteDatabase sqdb = this.getReadableDatabase();
        Cursor cursor;
        cursor = sqdb.rawQuery(query, null);

        HashMap<String, Integer> result = new HashMap();

        while(cursor.moveToNext()) {
            result.put(KING_GAMES_PLAYED, (cursor.getInt(cursor.getColumnIndex(KING_GAMES_PLAYED))));
        }

        cursor.close();
        sqdb.close();

        return result;
    }


    /**
     * Synchronized like the other reads used from the menu. It returns the first profile row's
     * money, or 0 when there is none.
     */
    public synchronized int getGameMoney() {
        String query = "SELECT " + GAME_MONEY + " FROM " + PROFILE_TABLE_NAME + " LIMIT 1;";
        SQLiteDatabase sqdb = this.getReadableDatabase();
        Cursor cursor;
        cursor = sqdb.rawQuery(query, null);

        int result = 0;

        while(cursor.moveToNext()) {
            result = (cursor.getInt(cursor.getColumnIndex(GAME_MONEY)));
        }

        cursor.close();
        sqdb.close();

        return result;
    }


    /**
     * Inserts one modes row per rule from Rules.getAllRules. Price and profit come from the Java
     * maps, and the starting status is LEARNING or NOT_LEARNING.
     */
    public void generateModes(SQLiteDatabase db) {

        List<String> allRules = Rules.getAllRules();

        for(String rule_string : allRules) {
            StatusesEnum start_status = StatusesEnum.NOT_LEARNING;
            // These four are the modes whose only prerequisite is DURAK_MAIN, so they are open to
            // buy from the start.
            if(rule_string.equals("full_deck")
                    || rule_string.equals("ruff")
                    || rule_string.equals("teeter")
                    || rule_string.equals("transfer")
                    ) {
                start_status = StatusesEnum.LEARNING;
            }

            db.execSQL("INSERT INTO " + MODES_TABLE_NAME +
                    " ( " + NAME + ", " + MODES_STATUS_ID + ", " + MODES_PRICE + ", " + MODES_PROFIT + ")" +
                    " VALUES " +
                    "('" + rule_string + "', " +
                    "(SELECT _id FROM " + STATUSES_TABLE_NAME + " WHERE " + NAME + " = '" + translateStatus(start_status) + "'), " +
                    getPriceForMode(rule_string) + ", " +
                    getProfitForMode(rule_string) + ");");
        }
    }


    /**
     * Inserts one chests_modes row per rule from ChestsRules.getAllRules. ONE_OPPONENT and
     * STANDART_DECK start as BUYED, so the base game needs no purchase.
     */
    public void generateChestsModes(SQLiteDatabase db) {

        List<String> allRules = ChestsRules.getAllRules();

        for(String rule_string : allRules) {
            StatusesEnum start_status = StatusesEnum.NOT_LEARNING;
            if(rule_string.equals(ChestsRules.ONE_OPPONENT)
                    || rule_string.equals(ChestsRules.STANDART_DECK)
                    ) {
                start_status = StatusesEnum.BUYED;
            }

            db.execSQL("INSERT INTO " + CHESTS_MODES_TABLE_NAME +
                    " ( " + NAME + ", " + MODES_STATUS_ID + ", " + MODES_PRICE + ", " + MODES_PROFIT + ")" +
                    " VALUES " +
                    "('" + rule_string + "', " +
                    "(SELECT _id FROM " + STATUSES_TABLE_NAME + " WHERE " + NAME + " = '" + translateStatus(start_status) + "'), " +
                    getPriceForChestsMode(rule_string) + ", " +
                    getProfitForChestsMode(rule_string) + ");");
        }
    }


    /**
     * Inserts the four category names that createLockeds and the unlocked-item queries look up by
     * name.
     */
    public void createLockedTypes(SQLiteDatabase db) {
        String query = "INSERT INTO " + LOCKED_TYPES_TABLE_NAME + " (" + NAME + ") VALUES ('" + OPPONENTS_NUMBER_TYPE_NAME + "');";
        db.execSQL(query);

        query = "INSERT INTO " + LOCKED_TYPES_TABLE_NAME + " (" + NAME + ") VALUES ('" + OPPONENTS_TYPE_NAME + "');";
        db.execSQL(query);

        query = "INSERT INTO " + LOCKED_TYPES_TABLE_NAME + " (" + NAME + ") VALUES ('" + ARENA_TYPE_NAME + "');";
        db.execSQL(query);

        query = "INSERT INTO " + LOCKED_TYPES_TABLE_NAME + " (" + NAME + ") VALUES ('" + SHIRTS_TYPE_NAME + "');";
        db.execSQL(query);
    }


    /**
     * Inserts one lockeds row for each value of four enums: opponent counts, brains, arenas and
     * shirts. Each row's type comes from a subquery on locked_types, and its starting status from
     * the matching default method.
     */
    public void createLockeds(SQLiteDatabase db) {

        for(OpponentsNumberEnum opponentsNumberEnum : OpponentsNumberEnum.values()) {
            String opponentsNumber = "INSERT INTO " + LOCKEDS_TABLE_NAME + " ( " + NAME + ", " + LOCKED_TYPE_ID + ", " + LOCKED_STATUS + " ) VALUES ('" +
                    translateOpponentsNumber(opponentsNumberEnum) + "', " +
                    "(SELECT _id FROM " + LOCKED_TYPES_TABLE_NAME + " WHERE " + NAME + " = '" + OPPONENTS_NUMBER_TYPE_NAME + "'), " +
                    defaultOpponentsNumberIsUnlocked(opponentsNumberEnum) +
                    " );";
            db.execSQL(opponentsNumber);
        }

        for(Comphead.CompheadBrainEnum brain : Comphead.CompheadBrainEnum.values()) {
            String personaString = "INSERT INTO " + LOCKEDS_TABLE_NAME + " ( " + NAME + ", " + LOCKED_TYPE_ID + ", " + LOCKED_STATUS + " ) VALUES ('" +
                    Comphead.translateBrain(brain) + "', " +
                    "(SELECT _id FROM " + LOCKED_TYPES_TABLE_NAME + " WHERE " + NAME + " = '" + OPPONENTS_TYPE_NAME + "'), " +
                    defaultBrainIsUnlocked(brain) +
                    " );";
            db.execSQL(personaString);
        }

        for(Drawer.ArenaEnum arena : Drawer.ArenaEnum.values()) {
            String arenaString = "INSERT INTO " + LOCKEDS_TABLE_NAME + " ( " + NAME + ", " + LOCKED_TYPE_ID + ", " + LOCKED_STATUS + " ) VALUES ('" +
                    Drawer.translateArena(arena) + "', " +
                    "(SELECT _id FROM " + LOCKED_TYPES_TABLE_NAME + " WHERE " + NAME + " = '" + ARENA_TYPE_NAME + "'), " +
                    defaultArenaIsUnlocked(arena) +
                    " );";
            db.execSQL(arenaString);
        }

        for(Drawer.ShirtEnum shirtEnum : Drawer.ShirtEnum.values()) {
            String shirtString = "INSERT INTO " + LOCKEDS_TABLE_NAME + " ( " + NAME + ", " + LOCKED_TYPE_ID + ", " + LOCKED_STATUS + " ) VALUES ('" +
                    Drawer.translateShirt(shirtEnum) + "', " +
                    "(SELECT _id FROM " + LOCKED_TYPES_TABLE_NAME + " WHERE " + NAME + " = '" + SHIRTS_TYPE_NAME + "'), " +
                    defaultShirtIsUnlocked(shirtEnum) +
                    " );";
            db.execSQL(shirtString);
        }
    }


    /**
     * Works on the connection the helper passes in. Temporary tables exist only on that
     * connection, which is why the restore happens inside the onCreate call at the end.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        thisIsUpgrade = true;

        // user progress is copied into temporary tables, the schema is recreated and onCreate restores it
        String query = "CREATE TEMPORARY TABLE " + MODES_TABLE_NAME + "_backup_buyed" + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "name VARCHAR(255)" +
                ");";
        db.execSQL(query);
        // Saves the names of BUYED durak modes; onCreate copies the status back by matching these
        // names.
        String entry = "INSERT INTO " + MODES_TABLE_NAME + "_backup_buyed" + " ( name) SELECT name" +
                " FROM " + MODES_TABLE_NAME +

                " WHERE " + MODES_STATUS_ID + " IN (SELECT _id FROM " + STATUSES_TABLE_NAME + " WHERE name = '" + translateStatus(StatusesEnum.BUYED) + "');";
        db.execSQL(entry);


        query = "CREATE TEMPORARY TABLE " + MODES_TABLE_NAME + "_backup_oned" + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "name VARCHAR(255)" +
                ");";
        db.execSQL(query);
        // Saves the names of ON durak modes. onCreate restores them after the BUYED ones.
        entry = "INSERT INTO " + MODES_TABLE_NAME + "_backup_oned" + " ( name) SELECT name" +
                " FROM " + MODES_TABLE_NAME +

                " WHERE " + MODES_STATUS_ID + " IN (SELECT _id FROM " + STATUSES_TABLE_NAME + " WHERE name = '" + translateStatus(StatusesEnum.ON) + "');";
        db.execSQL(entry);


        // Keeps only money, start date and coins. The other profile columns are seeded fresh by
        // onCreate.
        query = "CREATE TEMPORARY TABLE " + PROFILE_TABLE_NAME + "_backup" + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                GAME_MONEY + " INTEGER," +
                DATE_PROFILE_STARTED + " DATETIME, " +
                COINS + " INTEGER" +
                ");";
        db.execSQL(query);
        entry = "INSERT INTO " + PROFILE_TABLE_NAME + "_backup" + " (" + GAME_MONEY + ",  " + DATE_PROFILE_STARTED + ", " + COINS + ") SELECT " + GAME_MONEY + ", " + DATE_PROFILE_STARTED + ", " + COINS +
                " FROM " + PROFILE_TABLE_NAME + ";";
        db.execSQL(entry);

        // Holds the eight counters that onCreate copies back. Any counter left out here returns to
        // zero after the upgrade.
        query = "CREATE TEMPORARY TABLE " + STATISTICS_TABLE_NAME + "_backup" + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                DURAK_GAMES_PLAYED + " INTEGER, " +
                DURAK_CARDS_TEETERED + " INTEGER, " +
                DURAK_FROM_DECK_CARDS_TAKED + " INTEGER, " +
                DURAK_BRIBES_DEFEATED + " INTEGER, " +
                DURAK_BRIBES_STARTED + " INTEGER, " +
                PYRAMID_GAMES_PLAYED + " INTEGER, " +
                CHESTS_GAMES_PLAYED + " INTEGER, " +
                KING_GAMES_PLAYED + " INTEGER" +
                ");";
        db.execSQL(query);
        // The SELECT names these columns in the old statistics table, so the old schema must
        // already have all eight.
        entry = "INSERT INTO " + STATISTICS_TABLE_NAME + "_backup" + " ( " +
                DURAK_GAMES_PLAYED + ", " +
                DURAK_CARDS_TEETERED + ", " +
                DURAK_FROM_DECK_CARDS_TAKED + ", " +
                DURAK_BRIBES_DEFEATED + ", " +
                DURAK_BRIBES_STARTED + ", " +
                PYRAMID_GAMES_PLAYED + ", " +
                CHESTS_GAMES_PLAYED + ", " +
                KING_GAMES_PLAYED + ") SELECT " +
                DURAK_GAMES_PLAYED + ", " +
                DURAK_CARDS_TEETERED + ", " +
                DURAK_FROM_DECK_CARDS_TAKED + ", " +
                DURAK_BRIBES_DEFEATED + ", " +
                DURAK_BRIBES_STARTED + ", " +
                PYRAMID_GAMES_PLAYED + ", " +
                CHESTS_GAMES_PLAYED + ", " +
                KING_GAMES_PLAYED +
                " FROM " + STATISTICS_TABLE_NAME + ";";
        db.execSQL(entry);

        // Records only unlocked names, because locked rows already start at 0 when onCreate
        // reseeds the table.
        query = "CREATE TEMPORARY TABLE " + LOCKEDS_TABLE_NAME + "_backup" + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                NAME + " VARCHAR(255));";
        db.execSQL(query);
        entry = "INSERT INTO " + LOCKEDS_TABLE_NAME + "_backup" + " (" + NAME + ") SELECT " + NAME +
                " FROM " + LOCKEDS_TABLE_NAME + " WHERE " + LOCKED_STATUS + " = 1;";
        db.execSQL(entry);


        query = "CREATE TEMPORARY TABLE " + CHESTS_MODES_TABLE_NAME + "_backup_buyed" + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "name VARCHAR(255)" +
                ");";
        db.execSQL(query);
        // Saves the names of BUYED chests modes for onCreate to restore.
        entry = "INSERT INTO " + CHESTS_MODES_TABLE_NAME + "_backup_buyed" + " ( name) SELECT name" +
                " FROM " + CHESTS_MODES_TABLE_NAME +

                " WHERE " + MODES_STATUS_ID + " IN (SELECT _id FROM " + STATUSES_TABLE_NAME + " WHERE name = '" + translateStatus(StatusesEnum.BUYED) + "');";
        db.execSQL(entry);


        query = "CREATE TEMPORARY TABLE " + CHESTS_MODES_TABLE_NAME + "_backup_oned" + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "name VARCHAR(255)" +
                ");";
        db.execSQL(query);
        // Saves the names of ON chests modes, restored after the BUYED ones.
        entry = "INSERT INTO " + CHESTS_MODES_TABLE_NAME + "_backup_oned" + " ( name) SELECT name" +
                " FROM " + CHESTS_MODES_TABLE_NAME +

                " WHERE " + MODES_STATUS_ID + " IN (SELECT _id FROM " + STATUSES_TABLE_NAME + " WHERE name = '" + translateStatus(StatusesEnum.ON) + "');";
        db.execSQL(entry);


        {
            // Saves each game's count and last date by game name, which is the key the per-game
            // restore statements match on.
            query = "CREATE TEMPORARY TABLE " + GAMES_LIFES_TABLE_NAME + "_backup" + " (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    GAME_NAME + " VARCHAR(255), " +
                    LIFES_NUM + " INTEGER, " +
                    LAST_GAME_DATE + " INTEGER" +
                    ");";
            db.execSQL(query);
            entry = "INSERT INTO " + GAMES_LIFES_TABLE_NAME + "_backup" +
                    " (" + GAME_NAME + ", " + LIFES_NUM + ", " + LAST_GAME_DATE + ")" +
                    " SELECT " + GAME_NAME + ", " +
                    LIFES_NUM + ", " + LAST_GAME_DATE +
                    " FROM " + GAMES_LIFES_TABLE_NAME + ";";
            db.execSQL(entry);
        }


        {
            // Mirrors the columns that the etc restore statement in onCreate reads back. The
            // science demo flag is not included, so it returns to its seeded value.
            query = "CREATE TEMPORARY TABLE " + ETC_TABLE_NAME + "_backup" + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + SCIENCE_X + " INTEGER, "
                    + SCIENCE_Y + " INTEGER, "
                    + SCIENCE_ZOOM + " INTEGER, "
                    + WHAT_DURAK + " INTEGER, "
                    + LOTTERY_INSTRUCTION_FLAG + " INTEGER, "
                    + CHESTS_BUYED + " INTEGER, "
                    + KING_BUYED + " INTEGER, "
                    + PYRAMID_WINS_BEFORE_LOTTERY + " INTEGER, "
                    + PYRAMID_WINS_NOW + " INTEGER, "
                    + DURAK_WINS_BEFORE_LOTTERY + " INTEGER, "
                    + CHESTS_WINS_BEFORE_LOTTERY + " INTEGER, "
                    + KING_WINS_BEFORE_LOTTERY + " INTEGER, "
                    + ARMENIAN_INSTRUCTION_FLAG + " INTEGER, "
                    + POLY_ATTACK_INSTRUCTION_FLAG + " INTEGER, "
                    + SECOND_TRY_INSTRUCTION_FLAG + " INTEGER, "
                    + POKER_INSTRUCTION_FLAG + " INTEGER, "
                    + ANY_ATTACK_INSTRUCTION_FLAG + " INTEGER, "
                    + SOUND_ON + " INTEGER, "
                    + MUSIC_ON + " INTEGER, "
                    + SOUND_VOLUME + " INTEGER, "
                    + MUSIC_VOLUME + " INTEGER, "
                    + AD_FREE + " INTEGER, "
                    + UNLIMITED_PYRAMID_LIFES + " INTEGER, "
                    + UNLIMITED_DURAK_LIFES + " INTEGER, "
                    + UNLIMITED_CHESTS_LIFES + " INTEGER, "
                    + UNLIMITED_KING_LIFES + " INTEGER, "
                    + PERMANENT_DURAK_TRIPLE + " INTEGER "
                    + ");";
            db.execSQL(query);
            // The SELECT reads each of these columns from the old etc table, so all of them must
            // already exist there. The poly attack column is filled with a literal 0 instead of
            // the old value.
            entry = "INSERT INTO " + ETC_TABLE_NAME + "_backup " + " (" +
                    SCIENCE_X + ", " +
                    SCIENCE_Y + ", " +
                    SCIENCE_ZOOM + ", " +
                    WHAT_DURAK + ", " +
                    LOTTERY_INSTRUCTION_FLAG + ", " +
                    CHESTS_BUYED + ", " +
                    KING_BUYED + ", " +
                    PYRAMID_WINS_BEFORE_LOTTERY + ", " +
                    PYRAMID_WINS_NOW + ", " +
                    DURAK_WINS_BEFORE_LOTTERY + ", " +
                    CHESTS_WINS_BEFORE_LOTTERY + ", " +
                    KING_WINS_BEFORE_LOTTERY + ", " +
                    ARMENIAN_INSTRUCTION_FLAG + ", " +
                    POLY_ATTACK_INSTRUCTION_FLAG + ", " +
                    SECOND_TRY_INSTRUCTION_FLAG + ", " +
                    POKER_INSTRUCTION_FLAG + ", " +
                    ANY_ATTACK_INSTRUCTION_FLAG + ", " +
                    SOUND_ON + ", " +
                    MUSIC_ON + ", " +
                    SOUND_VOLUME + ", " +
                    MUSIC_VOLUME + ", " +
                    AD_FREE + ", " +
                    UNLIMITED_PYRAMID_LIFES + ", " +
                    UNLIMITED_DURAK_LIFES + ", " +
                    UNLIMITED_CHESTS_LIFES + ", " +
                    UNLIMITED_KING_LIFES + ", " +
                    PERMANENT_DURAK_TRIPLE +
                    ") SELECT " +
                    SCIENCE_X + ", " +
                    SCIENCE_Y + ", " +
                    SCIENCE_ZOOM + ", " +
                    WHAT_DURAK + ", " +
                    LOTTERY_INSTRUCTION_FLAG + ", " +
                    CHESTS_BUYED + ", " +
                    KING_BUYED + ", " +
                    PYRAMID_WINS_BEFORE_LOTTERY + ", " +
                    PYRAMID_WINS_NOW + ", " +
                    DURAK_WINS_BEFORE_LOTTERY + ", " +
                    CHESTS_WINS_BEFORE_LOTTERY + ", " +
                    KING_WINS_BEFORE_LOTTERY + ", " +
                    ARMENIAN_INSTRUCTION_FLAG + ", " +
                    0 + ", " +
                    SECOND_TRY_INSTRUCTION_FLAG + ", " +
                    POKER_INSTRUCTION_FLAG + ", " +
                    ANY_ATTACK_INSTRUCTION_FLAG + ", " +
                    SOUND_ON + ", " +
                    MUSIC_ON + ", " +
                    SOUND_VOLUME + ", " +
                    MUSIC_VOLUME + ", " +
                    AD_FREE + ", " +
                    UNLIMITED_PYRAMID_LIFES + ", " +
                    UNLIMITED_DURAK_LIFES + ", " +
                    UNLIMITED_CHESTS_LIFES + ", " +
                    UNLIMITED_KING_LIFES + ", " +
                    PERMANENT_DURAK_TRIPLE +
                    " FROM " + ETC_TABLE_NAME + ";";
            db.execSQL(entry);

            // the poly attack flag is carried over only from etc tables that still have a pyramid_games_played column
            Cursor cursor = db.rawQuery("SELECT * FROM " + ETC_TABLE_NAME + " LIMIT 0,1", null);

            int columnIndex = cursor.getColumnIndex(PYRAMID_GAMES_PLAYED);

            // getColumnIndex returns -1 when the column is absent. In that case the backup keeps
            // the literal 0 written above.
            if(columnIndex >= 0) {
                while (cursor.moveToNext()) {
                    columnIndex = cursor.getColumnIndex(POLY_ATTACK_INSTRUCTION_FLAG);
                    int polyAttackFlag = cursor.getInt(columnIndex);

                    query = "UPDATE " + ETC_TABLE_NAME + "_backup SET " + POLY_ATTACK_INSTRUCTION_FLAG + " = " + polyAttackFlag + ";";
                    db.execSQL(query);
                }
            }

            cursor.close();
        }


        // The old tables are dropped before onCreate recreates them. The temporary backups are not
        // in this list and stay readable on the connection.
        query = "DROP TABLE IF EXISTS " + MODES_TABLE_NAME + ";";
        db.execSQL(query);
        query = "DROP TABLE IF EXISTS " + CHESTS_MODES_TABLE_NAME + ";";
        db.execSQL(query);
        query = "DROP TABLE IF EXISTS " + STATUSES_TABLE_NAME + ";";
        db.execSQL(query);
        query = "DROP TABLE IF EXISTS " + BRAINS_TABLE_NAME + ";";
        db.execSQL(query);
        query = "DROP TABLE IF EXISTS " + ACTIONS_TABLE_NAME + ";";
        db.execSQL(query);
        query = "DROP TABLE IF EXISTS " + PROFILE_TABLE_NAME + ";";
        db.execSQL(query);
        query = "DROP TABLE IF EXISTS " + STATISTICS_TABLE_NAME + ";";
        db.execSQL(query);
        query = "DROP TABLE IF EXISTS " + LOCKEDS_TABLE_NAME + ";";
        db.execSQL(query);
        query = "DROP TABLE IF EXISTS " + LOCKED_TYPES_TABLE_NAME + ";";
        db.execSQL(query);
        query = "DROP TABLE IF EXISTS " + INNER_STATISTICS_TABLE_NAME + ";";
        db.execSQL(query);
        query = "DROP TABLE IF EXISTS " + GAMES_LIFES_TABLE_NAME + ";";
        db.execSQL(query);

        query = "DROP TABLE IF EXISTS " + ETC_TABLE_NAME + ";";
        db.execSQL(query);


        // Reuses creation for the rebuild. With thisIsUpgrade already set, onCreate ends by
        // copying the backups into the new rows.
        onCreate(db);
    }



    public void doThatMagic() {
    }


    /**
     * Passes straight through to addDurakStatistics. The boolean is the offline flag that decides
     * whether money is written.
     */
    public void updateDurakStatistics(DurakStatistics statistics, boolean b) {
        addDurakStatistics(statistics, b);
    }

    /**
     * Returns only the pyramid played count, or 0 without a statistics row. The win and loss
     * columns are selected but not read.
     */
    public int getPyramidGames() {
        int result = 0;

        String query = "SELECT " + PYRAMID_GAMES_PLAYED + ", " + PYRAMID_GAMES_WINNED + ", " + PYRAMID_GAMES_LOOSED + " FROM " + STATISTICS_TABLE_NAME + " LIMIT 1;";
        SQLiteDatabase sqdb = this.getReadableDatabase();
        Cursor cursor;
        cursor = sqdb.rawQuery(query, null);

        while(cursor.moveToNext()) {
            result = (cursor.getInt(cursor.getColumnIndex(PYRAMID_GAMES_PLAYED)));
        }

        cursor.close();
        sqdb.close();

        return result;
    }

    /**
     * Adds one played game and one win or one loss, depending on the argument, then writes all
     * three counters back. For example, 5 played, 3 won and 2 lost becomes 6, 4 and 2 after a win.
     */
    public void updatePyramidStatistics(boolean win) {
        String query = "SELECT " + PYRAMID_GAMES_PLAYED + ", " + PYRAMID_GAMES_WINNED + ", " + PYRAMID_GAMES_LOOSED + " FROM " + STATISTICS_TABLE_NAME + " LIMIT 1;";
        SQLiteDatabase sqdb = this.getReadableDatabase();
        Cursor cursor;
        cursor = sqdb.rawQuery(query, null);

        int games_played = 0;
        int games_winned = 0;
        int games_loosed = 0;

        while(cursor.moveToNext()) {
            games_played = (cursor.getInt(cursor.getColumnIndex(PYRAMID_GAMES_PLAYED)));
            games_winned = (cursor.getInt(cursor.getColumnIndex(PYRAMID_GAMES_WINNED)));
            games_loosed = (cursor.getInt(cursor.getColumnIndex(PYRAMID_GAMES_LOOSED)));

            games_played = games_played + 1;
            if(win) {
                games_winned = games_winned + 1;
            } else {
                games_loosed = games_loosed + 1;
            }
        }

        cursor.close();

        sqdb = this.getWritableDatabase();

        String insertQuery = "UPDATE " + STATISTICS_TABLE_NAME + "  SET " + PYRAMID_GAMES_PLAYED + " = " + String.valueOf(games_played) + ", " + PYRAMID_GAMES_WINNED + " = " + String.valueOf(games_winned) + ", " + PYRAMID_GAMES_LOOSED + " = " + String.valueOf(games_loosed) + ";";

        sqdb.execSQL(insertQuery);

        sqdb.close();
    }
}
