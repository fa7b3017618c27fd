/*
 * Hosts two tab pages, a person home page and a theme list page, in one frame and swaps between
 * them. A swap happens when a tab button is pressed, when a page calls onSwitchFragment, or at
 * start from the intent's index. switchFragment uses mFragmentManager, so initData must run before
 * initViews calls it. Each page is created once and added on first show; after that it is only
 * hidden and shown, so its state survives tab changes. Pressing back or getting RESULT_OK from a
 * child activity goes through finishSelf, which also tells the platform it was hidden.
 */
package com.sdk.libproject;

import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.sdk.libproject.bean.LibAccount;
import com.sdk.libproject.home.ui.LibPersonHomeFragment;
import com.sdk.libproject.home.ui.LibThemeListFragment;
import com.sdk.libproject.ui.BaseActivity;

public class LibAccountActivity extends BaseActivity implements
		BaseActivity.ISwitchFragment {
	/**
	 * Selects the starting tab: PERSION_FRAGMENT or COMMUNITY_FRAGMENT; any other value shows
	 * neither.
	 */
	public static final String EXTRA_INDEX = "extra_index";

	public static final int PERSION_FRAGMENT = 0;

	public static final int COMMUNITY_FRAGMENT = 1;
	

	public static final String TAG_PERSION_FRAGMENT = "person_fragment";
	public static final String TAG_COMMUNITY_FRAGMENT = "community_fragment";

	/**
	 * Set by switchFragment only for the two known indices, so an unknown index leaves the
	 * previous tab value in place.
	 */
	private int mIndex = PERSION_FRAGMENT;
	private FragmentManager mFragmentManager;
	private ImageButton mPersonButton;
	private ImageButton mCommunityButton;

	/**
	 * Created lazily by switchFragment and kept across switches. It is null until the person tab
	 * is first shown, and again after onConfigurationChanged removes it.
	 */
	private Fragment mPersonFragment;
	private Fragment mCommunityFragment;

	@Override
	protected void initData(Intent intent) {
		// A missing extra defaults to the person tab.
		mIndex = intent.getIntExtra(EXTRA_INDEX, PERSION_FRAGMENT);
		mFragmentManager = getSupportFragmentManager();
		LibAccount account = LibPlatform.getInstance().getCurrentAccount();
		if (account == null) {
			finish();
		}
	}

	@Override
	protected void initViews() {
		// The layout and view ids are resolved by name through getResId, so the host resources
		// must use exactly these names.
		setContentView(getResId("lib_home_tab_layout", "layout"));
		mPersonButton = (ImageButton) findViewById(getResId("lib_persion", "id"));
		mPersonButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				switchFragment(PERSION_FRAGMENT);
			}
		});
		mCommunityButton = (ImageButton) findViewById(getResId("lib_community", "id"));
		mCommunityButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				switchFragment(COMMUNITY_FRAGMENT);
			}
		});
		// Shows the tab chosen by the intent. For a value other than 0 or 1, no page is added and
		// neither button is selected.
		switchFragment(mIndex);
	}

	/**
	 * The parameter shadows the field, so each case writes this.mIndex. One transaction hides and
	 * pauses the other page, updates both buttons, then adds the wanted page on first use or
	 * resumes and shows it.
	 */
	private void switchFragment(int mIndex) {
		FragmentTransaction transaction = mFragmentManager
				.beginTransaction();
		switch (mIndex) {
		case PERSION_FRAGMENT:
			this.mIndex = PERSION_FRAGMENT;
			if (mCommunityFragment != null) {
				transaction.hide(mCommunityFragment);
				// onPause and onResume are called by hand because hide and show alone do not run a
				// fragment's pause or resume callbacks.
				mCommunityFragment.onPause();
			}

			mCommunityButton.setSelected(false);
			mPersonButton.setSelected(true);

			if (mPersonFragment == null) {
				mPersonFragment= new LibPersonHomeFragment();
			}
			// isAdded keeps the same fragment from being added twice, which the fragment manager
			// rejects with an exception.
			if (!mPersonFragment.isAdded()) {
				transaction.add(getResId("lib_frame_layout", "id"),
						mPersonFragment, TAG_PERSION_FRAGMENT);
			} else {
				mPersonFragment.onResume();
				transaction.show(mPersonFragment);
			}

			break;
		case COMMUNITY_FRAGMENT:
			this.mIndex = COMMUNITY_FRAGMENT;
			if (mPersonFragment != null) {
				transaction.hide(mPersonFragment);
				mPersonFragment.onPause();
			}
			mPersonButton.setSelected(false);
			mCommunityButton.setSelected(true);

			if (mCommunityFragment == null) {
				mCommunityFragment = new LibThemeListFragment();
			}
			if (!mCommunityFragment.isAdded()) {
				transaction.add(getResId("lib_frame_layout", "id"),
						mCommunityFragment, TAG_COMMUNITY_FRAGMENT);
			} else {
				mCommunityFragment.onResume();
				transaction.show(mCommunityFragment);
			}
			break;
		default:
			break;
		}
		transaction.setTransition(FragmentTransaction.TRANSIT_UNSET);

		transaction.commitAllowingStateLoss();
		// Running the transaction at once keeps isAdded accurate for the next call. Without it, a
		// quick second switch could try to add the page again.
		mFragmentManager.executePendingTransactions();
	}

	@Override
	public void onSwitchFragment(int index) {
		switchFragment(index);
	}

	/**
	 * Returns the tab last shown by switchFragment, 0 or 1.
	 */
	public int getIndex() {
		return mIndex;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK from any started activity closes this screen and the platform UI.
		if (resultCode == RESULT_OK) {
			finishSelf();
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		// Opens the menu popup of the selected tab. The casts hold because each field is only ever
		// assigned its own page type. The key is consumed even when no tab is selected.
		case KeyEvent.KEYCODE_MENU:
			if (mPersonButton.isSelected()) {
				((LibPersonHomeFragment) mPersonFragment).showMenuPopUp();
			}
			if (mCommunityButton.isSelected()) {
				((LibThemeListFragment) mCommunityFragment).showMenuPopUp();
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;

	}

	@Override
	public void onBackPressed() {
		finishSelf();
	}

	@Override
	public void finishSelf() {
		super.finishSelf();
		LibPlatform.getInstance().platformHidden();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// rebuild the person page so it picks up the new configuration
		if (mPersonFragment != null) {
			FragmentTransaction transaction = mFragmentManager
					.beginTransaction();
			// Removing and nulling the page makes switchFragment build a new person page. The
			// community page is left as it is.
			transaction.remove(mPersonFragment);
			transaction.commitAllowingStateLoss();
			mPersonFragment = null;
		}
		// Only a visible person tab is rebuilt at once. Otherwise the person page is recreated on
		// the next switch to it.
		if (mPersonButton.isSelected())
			switchFragment(PERSION_FRAGMENT);
	}
}
