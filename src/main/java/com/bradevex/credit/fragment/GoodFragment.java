package com.bradevex.credit.fragment;

/**
 * The praise (推优) of the account viewed: BadFragment's list over MUserMsgListGood, whose rows
 * open the detail as "Good".
 */
public class GoodFragment extends BadFragment {

    @Override
    protected String methodno() {
        return "MUserMsgListGood";
    }

    @Override
    protected String detailType() {
        return "Good";
    }
}
