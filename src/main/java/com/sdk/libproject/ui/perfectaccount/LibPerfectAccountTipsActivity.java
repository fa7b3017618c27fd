/*
 * Prompts the player to bind a phone number or email: Close just finishes, while the bind button
 * opens LibSetAccountActivity and finishes this screen so that back does not return to it.
 */
package com.sdk.libproject.ui.perfectaccount;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.sdk.libproject.LibPlatform;
import com.sdk.libproject.bean.LibAccount;
import com.sdk.libproject.common.LibConstants;
import com.sdk.libproject.ui.BaseActivity;

/**
 * 引导玩家绑定手机号码和邮箱的提示界面
 */
public class LibPerfectAccountTipsActivity extends BaseActivity {
	
	private Button mPerfectButton;		//提示界面的绑定按钮
	private Button mCloseButton;		//提示界面的关闭按钮
	
	private LibAccount mLibAccount;		//当前玩家的账号对象

	@Override
	protected void initData(Intent mIntent) {
		// Taken once in initData, so the account passed on is whichever was current when this
		// screen was created.
		mLibAccount = LibPlatform.getInstance().getCurrentAccount();
	}

	@Override
	protected void initViews() {
		setContentView(getResId("lib_activity_perfectaccounttips", "layout"));
		mCloseButton = (Button) findViewById(getResId("lib_close", "id"));
		mPerfectButton = (Button) findViewById(getResId("lib_perfect", "id"));
		
		mCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mPerfectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LibPerfectAccountTipsActivity.this, LibSetAccountActivity.class);
				// The whole account object goes into EXTRA_ACCOUNT; finish runs right after
				// startActivity, so this tips screen leaves the back stack as the account screen
				// opens.
				intent.putExtra(LibConstants.EXTRA_ACCOUNT, mLibAccount);
				startActivity(intent);
				LibPerfectAccountTipsActivity.this.finish();
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
