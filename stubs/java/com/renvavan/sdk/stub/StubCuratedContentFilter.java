/*
 * Each setter only stores the list it is given, not a copy, so later changes to that list show in
 * the field.
 */
package com.renvavan.sdk.stub;

import com.renvavan.sdk.api.CuratedContentFilter;

import java.util.ArrayList;

/** Stand-in for the native curated content filter: keeps each filter it is given. */
public class StubCuratedContentFilter extends CuratedContentFilter {
    public ArrayList<String> mActivities;
    public ArrayList<Integer> mAdventureDifficulties;
    public Boolean mRenvavanSelect;
    public ArrayList<Long> mLineAdventures;
    public ArrayList<Long> mPointAdventures;
    public ArrayList<Long> mPistes;
    public ArrayList<Long> mLifts;
    public ArrayList<Integer> mPisteDifficulties;

    @Override
    public void setActivityFilter(ArrayList<String> activities) {
        mActivities = activities;
    }

    @Override
    public void setAdventureFilterByDifficulty(ArrayList<Integer> difficulties) {
        mAdventureDifficulties = difficulties;
    }

    @Override
    public void setAdventureFilterByRenvavanSelect(Boolean renvavanSelect) {
        mRenvavanSelect = renvavanSelect;
    }

    @Override
    public void setLineAdventureFilter(ArrayList<Long> ids) {
        mLineAdventures = ids;
    }

    @Override
    public void setPointAdventureFilter(ArrayList<Long> ids) {
        mPointAdventures = ids;
    }

    @Override
    public void setPisteFilter(ArrayList<Long> ids) {
        mPistes = ids;
    }

    @Override
    public void setLiftFilter(ArrayList<Long> ids) {
        mLifts = ids;
    }

    @Override
    public void setPisteFilterByDifficulty(ArrayList<Integer> difficulties) {
        mPisteDifficulties = difficulties;
    }
}
