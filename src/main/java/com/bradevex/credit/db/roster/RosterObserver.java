/*
 * Passes content change notifications, delivered through the given Handler, on to a
 * RosterDBListener when one is set. The setter can swap the listener at any time.
 */
package com.bradevex.credit.db.roster;

import android.database.ContentObserver;
import android.os.Handler;

public class RosterObserver extends ContentObserver {
	private RosterDBListener mRosterDBListener;
	public RosterObserver(Handler handler) {
		super(handler); 
	}
	public RosterObserver(Handler handler, RosterDBListener mRosterDBListener) {
		super(handler);
		this.mRosterDBListener=mRosterDBListener;
	}
	@Override 
	public void onChange(boolean selfChange) { 
		super.onChange(selfChange);
		// With no listener, as the one-argument constructor leaves it, the notification is
		// dropped.
		if(mRosterDBListener!=null){
			mRosterDBListener.onRosterDBChange(selfChange);
		}
	}
	
	public RosterDBListener getmRosterDBListener() {
		return mRosterDBListener;
	}
	public void setmRosterDBListener(RosterDBListener mRosterDBListener) {
		this.mRosterDBListener = mRosterDBListener;
	}

	public interface RosterDBListener {

		public void onRosterDBChange(boolean mSelfChange);
	}
}
