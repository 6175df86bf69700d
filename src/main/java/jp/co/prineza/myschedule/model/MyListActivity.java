/*
 * Hosts the my-list fragment under a header and a footer with a sync button. It forwards sync
 * clicks, confirm-dialog answers and update-finished callbacks to that fragment whenever it is
 * attached. Back is always consumed: inside a parent TabActivity it hides the tab bar and returns
 * to the first tab, otherwise it finishes this activity.
 */
package jp.co.prineza.myschedule.model;

import android.app.TabActivity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import jp.co.prineza.myschedule.asynctask.ButtonImgTextAsyncTask;
import jp.co.prineza.myschedule.fragment.ConfirmDialogFragment;
import jp.co.prineza.myschedule.fragment.MyListFragment;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

public class MyListActivity extends FragmentActivity implements ConfirmDialogFragment.ConfirmDialogListener, MyResourceUpdateInterface
{
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mylist_view);
		
		ResourceConverter.setLanguageFromPreferences(getApplicationContext());
				
		//header
		setHeader();
		//footer
		setFooter();
	}
	
	/** ヘッダーの初期化 */
	private void setHeader() {
		
		ImageView leftBtn = (ImageView)findViewById(R.id.headerlefticon);
        // This screen has no home button; the icon is made invisible rather than gone, so it still
        // takes its place in the header layout.
        leftBtn.setVisibility(View.INVISIBLE);

        int resId = ResourceConverter.convertId(R.string.ja_myList);
        TextView tv = (TextView)findViewById(R.id.headertitle);
        tv.setText(resId);
        
        findViewById(R.id.headerrighticon).setVisibility(View.INVISIBLE);
	}
	
	/** フッターの初期化 */
	private void setFooter() {
		
        Button syncBtn = (Button)findViewById(R.id.mylistbutton);
        
        //イベント
        syncBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            	MyListFragment fragment = findFragment();
                if (fragment != null) {
                    fragment.startSync();
                }
            }//onClick
        });
        
        // Loads the sync button's image and label in a task; the drawable and the localized text
        // resource id come first.
        ButtonImgTextAsyncTask asyncTask = new ButtonImgTextAsyncTask(this, syncBtn);
        int textSynch = ResourceConverter.convertId(R.string.ja_execSyncWeb);
        asyncTask.execute(R.drawable.synch_button, textSynch, 1);
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        View view;
        TabHost tabhost;

        // 親ATの場合
        if (getParent() != null) {

        	// 戻るボタン
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                view = (View)((TabActivity)getParent()).getTabHost();
                tabhost = (TabHost)view;
                // The tab widget and the optional tabLine view are both hidden before switching to
                // tab 0.
                tabhost.getTabWidget().setVisibility(View.GONE);
                view = tabhost.findViewById(R.id.tabLine);
                
				if (view != null) {
                    view.setVisibility(View.GONE);
                }
                // 最初のタブへ切り替え
                tabhost.setCurrentTab(0);
            }

        // 1学会用
        } else {
        	// 戻るボタン
            if (keyCode == KeyEvent.KEYCODE_BACK) {
            	finish();
            }
        }
        
        // Returning true for Back stops the system's own Back action after the tab switch or
        // finish; other keys go to super.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onConfirmDialogPositiveClick(int id) {
    	MyListFragment fragment = findFragment();
        if (fragment != null) {
            fragment.onConfirmDialogPositiveClick(id);
        }
    }

    @Override
    public void onConfirmDialogNegativeClick(int id) {
    	MyListFragment fragment = findFragment();
        if (fragment != null) {
            fragment.onConfirmDialogNegativeClick(id);
        }
    }
    
    /** 
     * インターフェースを実装 
     * 終了時に呼び出される。
     */
    @Override
    public void endOfUpdate(int returnCode) {
    	MyListFragment fragment = findFragment();
        if (fragment != null) {
            fragment.onEndOfUpdate(returnCode);
        }
    }
    
	/**
	 * Looks up the fragment with id R.id.mylistfragment. It returns null when that fragment is not
	 * present, which every caller checks before forwarding.
	 */
	private MyListFragment findFragment() {
        return (MyListFragment) getSupportFragmentManager().findFragmentById(R.id.mylistfragment);
    }
}
