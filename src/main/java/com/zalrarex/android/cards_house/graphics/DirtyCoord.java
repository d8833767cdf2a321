/*
 * Holds one dirty mark's kind, x, y and angle, and lets Android pass it in a Parcel. writeToParcel
 * writes the kind as a lowercase name followed by x, y and angle. The Parcel constructor reads
 * them back in that same order, so both must change together. The two static translators map
 * between the eight enum values and their names.
 */
package com.zalrarex.android.cards_house.graphics;

import android.os.Parcel;
import android.os.Parcelable;

public class DirtyCoord implements Parcelable {


    public Drawer.DirtyEnum dirtyEnum;
    public int x;
    public int y;
    public int angle;

    public DirtyCoord(Drawer.DirtyEnum dirtyEnum, int x, int y, int angle) {
        this.dirtyEnum = dirtyEnum;
        this.x = x;
        this.y = y;
        this.angle = angle;
    }

    public DirtyCoord(Parcel parcel) {
        // Reads in the order writeToParcel writes; a name outside the eight known ones throws
        // here.
        dirtyEnum = translateDirtyString(parcel.readString());
        x = parcel.readInt();
        y = parcel.readInt();
        angle = parcel.readInt();
    }

    /**
     * No file descriptors are written, so the content flags are 0.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(translateDirtyEnum(dirtyEnum));
        parcel.writeInt(x);
        parcel.writeInt(y);
        parcel.writeInt(angle);
    }

    /**
     * Android's Parcelable contract needs this public static CREATOR field to rebuild objects and
     * arrays from a Parcel.
     */
    public static final Parcelable.Creator<DirtyCoord> CREATOR
            = new Parcelable.Creator<DirtyCoord>() {
        public DirtyCoord createFromParcel(Parcel in) {
            return new DirtyCoord(in);
        }

        public DirtyCoord[] newArray(int size) {
            return new DirtyCoord[size];
        }
    };

    /**
     * Any value outside the chain, null included, throws a RuntimeException instead of producing a
     * name.
     */
    public static String translateDirtyEnum(Drawer.DirtyEnum dirtyEnum) {
        if (dirtyEnum == Drawer.DirtyEnum.CINDER) {
            return "cinder";
        }
        else if (dirtyEnum == Drawer.DirtyEnum.COFFEE) {
            return "coffee";
        }
        else if (dirtyEnum == Drawer.DirtyEnum.HOLE) {
            return "hole";
        }
        else if (dirtyEnum == Drawer.DirtyEnum.SAND) {
            return "sand";
        }
        else if (dirtyEnum == Drawer.DirtyEnum.STAR) {
            return "star";
        }
        else if (dirtyEnum == Drawer.DirtyEnum.WORDS) {
            return "words";
        }
        else if (dirtyEnum == Drawer.DirtyEnum.EIGHTB) {
            return "eightb";
        }
        else if (dirtyEnum == Drawer.DirtyEnum.ACE) {
            return "ace";
        }
        else {
            throw new RuntimeException("Неизвестный dirtyEnum " + dirtyEnum);
        }
    }

    /**
     * Inverse of translateDirtyEnum. A null string fails with a NullPointerException at the first
     * equals call, and any other unknown name throws a RuntimeException.
     */
    public static Drawer.DirtyEnum translateDirtyString(String s) {
        if (s.equals("cinder")) {
            return Drawer.DirtyEnum.CINDER;
        }
        else if (s.equals("coffee")) {
            return Drawer.DirtyEnum.COFFEE;
        }
        else if (s.equals("hole")) {
            return Drawer.DirtyEnum.HOLE;
        }
        else if (s.equals("sand")) {
            return Drawer.DirtyEnum.SAND;
        }
        else if (s.equals("star")) {
            return Drawer.DirtyEnum.STAR;
        }
        else if (s.equals("words")) {
            return Drawer.DirtyEnum.WORDS;
        }
        else if (s.equals("eightb")) {
            return Drawer.DirtyEnum.EIGHTB;
        }
        else if (s.equals("ace")) {
            return Drawer.DirtyEnum.ACE;
        }
        else {
            throw new RuntimeException("Неизвестная строка для dirty " + s);
        }
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public Drawer.DirtyEnum getDirtyEnum() {
        return dirtyEnum;
    }

    public void setDirtyEnum(Drawer.DirtyEnum dirtyEnum) {
        this.dirtyEnum = dirtyEnum;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    /**
     * Derived from dirtyEnum on each call, so a null kind throws.
     */
    public String getDirtyName() {
        return translateDirtyEnum(dirtyEnum);
    }
    public int getAngle() {
        return angle;
    }
}
