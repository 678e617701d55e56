/*
 * Shows the chat screen under a custom action bar with the special_envoy title and a back image
 * that finishes the activity, with a ChatFragment added into the content container of
 * frame_content.
 */
package com.fenvitix.guardenvoy;

import android.support.v4.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitix.guardenvoy.fragment.ChatFragment;

public class ChatEnvoyActivity extends BaseFragmentActivity {
	private static final String TAG = "ChatEnvoyActivity";

	TextView mABTitle;
	
	ChatFragment mChatFragment = null;
	
	private FragmentManager fragmentManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// The layout must be set before the fragment transaction, which needs R.id.content to
		// exist.
		setContentView(R.layout.frame_content);
		
        View view = initActionbar(R.layout.custom_actionbar_layout);
        mABTitle = (TextView) view.findViewById(R.id.custom_actionbar_title);
        mABTitle.setText(R.string.special_envoy);
        
        ImageView btnBack = (ImageView) view.findViewById(R.id.custom_actionbar_back);
        btnBack.setOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
                 
        fragmentManager = getSupportFragmentManager();
        mChatFragment = new ChatFragment();
        fragmentManager.beginTransaction().add(R.id.content, mChatFragment).commit();
    }


}
