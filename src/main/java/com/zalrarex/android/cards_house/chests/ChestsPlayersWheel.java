/*
 * Keeps the seating order of players and moves the attacking and defending roles around it.
 * setAttacking and setDefending first clear whoever holds the role, then give it to the named
 * player or, if that player cannot take it, to the next eligible one in list order, wrapping past
 * the end. Relaxing players are skipped for both roles and the attacker is also skipped for
 * defence, so setting the attacker before the defender keeps the two apart. Lookups return the
 * first player with a status, or null.
 */
package com.zalrarex.android.cards_house.chests;

import java.util.ArrayList;
import java.util.List;

/**
 * Описывает порядок людей за столом
 */
public class ChestsPlayersWheel {

    /**
     * Stored as given, so changes made through the caller's list are seen here.
     */
    public List<ChestsPlayer> players;
    public ChestsPlayersWheel(List<ChestsPlayer> players) {
        this.players = players;
    }

    public List<ChestsPlayer> getPlayers() {
        return players;
    }

    /**
     * Сбросить статус (нападение/защита) у всех участников, которые не отдыхают
     */
    public void resetAttackingAndDefending() {
        // Relaxing players keep RELAXING; everyone else goes back to NONE.
        for (ChestsPlayer player : players) {
            if (!player.isRelaxing()) {
                player.nowNoning();
            }
        }
    }

    /**
     * Выбрать участника нового нападения
     */
    public void setAttacking(ChestsPlayer chestsPlayer) {
        for (ChestsPlayer player : players) {
            if (player.isAttacking()) {
                player.nowNoning();
            }
        }

        // A null argument leaves no attacker.
        if (chestsPlayer != null) {
            if (chestsPlayer.isRelaxing()) {
                int originalNum = players.indexOf(chestsPlayer);
                // Visits up to size minus one other seats, e.g. with 4 players and a relaxing
                // player at index 2 it checks 3, 0, 1; if all of them relax, no one attacks.
                for(int i = 1; i < players.size(); i++) {
                    int newNum = originalNum + i;
                    if (newNum > players.size() - 1) {
                        newNum = newNum - players.size();
                    }
                    if (players.get(newNum).isRelaxing()) {
                        continue;
                    }
                    players.get(newNum).nowAttacking();
                    return;
                }
            } else {
                // A non-relaxing player becomes attacker whatever its status, even if it was
                // defending.
                chestsPlayer.nowAttacking();
            }
        }
    }

    /**
     * Выбрать участника новой защиты
     */
    public void setDefending(ChestsPlayer chestsPlayer) {
        for (ChestsPlayer player : players) {
            if (player.isDefending()) {
                player.nowNoning();
            }
        }

        // Search onwards skipping relaxing players and the attacker, e.g. with 3 players and the
        // attacker at index 2 it checks 0, then 1.
        if (chestsPlayer.isRelaxing() || chestsPlayer.isAttacking()) {
            int originalNum = players.indexOf(chestsPlayer);
            for(int i = 1; i < players.size(); i++) {
                int newNum = originalNum + i;
                if (newNum > players.size() - 1) {
                    newNum = newNum - players.size();
                }
                if (players.get(newNum).isRelaxing()) {
                    continue;
                }
                if (players.get(newNum).isAttacking()) {
                    continue;
                }
                players.get(newNum).nowDefending();
                return;
            }
        } else {
            // A player with NONE or already DEFENDING takes the defence directly.
            chestsPlayer.nowDefending();
        }
    }

    /**
     * Получить нападающего участника
     */
    public ChestsPlayer getAttackPlayer() {
        for (ChestsPlayer player : players) {
            if (player.isAttacking()) {
                return player;
            }
        }
        return null;
    }

    public void setRelaxing(ChestsPlayer chestsPlayer) {
        chestsPlayer.nowRelaxing();
    }

    /**
     * Получить защищающегося участника
     */
    public ChestsPlayer getDefencePlayer() {
        for (ChestsPlayer player : players) {
            if (player.isDefending()) {
                return player;
            }
        }
        return null;
    }

    /**
     * First non-computer player; throws when every player is a computer.
     */
    public ChestsPlayer getGamer() {
        for (ChestsPlayer player : players) {
            if (!player.isComputer()) {
                return player;
            }
        }
        throw new RuntimeException("Gamer не найден");
    }

    /**
     * Every computer player, in seat order.
     */
    public List<ChestsPlayer> getOpponents() {
        List<ChestsPlayer> opponents = new ArrayList<ChestsPlayer>();
        for (ChestsPlayer player : players) {
            if (player.isComputer()) {
                opponents.add(player);
            }
        }
        return opponents;
    }

    public List<ChestsPlayer> getNotRelaxingPlayers() {
        List<ChestsPlayer> notRelaxingPlayers = new ArrayList<ChestsPlayer>();
        for (ChestsPlayer player : players) {
            if (!player.isRelaxing()) {
                notRelaxingPlayers.add(player);
            }
        }
        return notRelaxingPlayers;
    }
}
