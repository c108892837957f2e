/*
 * Parcelable description of where glink opens: a tab type plus menu and article IDs. It is written
 * and read field by field in one fixed order.
 */
package com.naver.glink.android.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.naver.glink.android.sdk.ui.TabsFragment;

/**
 * 글링크를 열 때 처음 보여줄 탭과 게시판 또는 글. -1은 지정하지 않음.
 */
public class StartTo implements Parcelable {

    public final TabsFragment.Tab.Type type;
    public final int menuId;
    public final int articleId;

    StartTo(TabsFragment.Tab.Type type, int menuId, int articleId) {
        this.type = type;
        this.menuId = menuId;
        this.articleId = articleId;
    }

    /**
     * The menu tab with the article list of the given menu.
     */
    public static StartTo menu(int menuId) {
        // menu(7) gives MENU with menu 7 and article -1.
        return new StartTo(TabsFragment.Tab.Type.MENU, menuId, -1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The enum travels as its name, and valueOf throws IllegalArgumentException on a name the
        // enum lacks.
        dest.writeString(type.name());
        dest.writeInt(menuId);
        dest.writeInt(articleId);
    }

    public static final Creator<StartTo> CREATOR = new Creator<StartTo>() {
        @Override
        public StartTo createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads follow the write order: name,
            // menuId, then articleId.
            return new StartTo(TabsFragment.Tab.Type.valueOf(in.readString()), in.readInt(), in.readInt());
        }

        @Override
        public StartTo[] newArray(int size) {
            return new StartTo[size];
        }
    };
}
