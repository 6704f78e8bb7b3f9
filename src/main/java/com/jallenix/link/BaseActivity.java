/*
 * Sets up a shared base for the app's screens. On creation it starts the analytics, ad and offer
 * SDKs and loads saved settings. Subclasses get helpers for dialogs, banner and pop-up ads, and
 * dp/px conversion. onCreate reads two manifest meta-data names and uses them as keys to fetch the
 * ad and offer switches from online config, so the meta-data lookup must come first. It also sets
 * pref and loads silent mode and an encrypted high score. A points request started there reports
 * back through getUpdatePoints. Subclasses must still supply onClick.
 */
package com.jallenix.link;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.androidclub.AppConnect;
import com.androidclub.UpdatePointsNotifier;
import com.heqee.utils.DesUtils;
import com.mobclick.android.MobclickAgent;
import com.mobclick.android.UmengFeedbackListener;
import com.newqm.sdkoffer.AdView;
import com.newqm.sdkoffer.QuMiConnect;

public abstract class BaseActivity extends Activity implements View.OnClickListener, UpdatePointsNotifier {

	/**
	 * Assigned only in onCreate; SaveSilentMode dereferences it, so it must not run before
	 * onCreate.
	 */
	protected SharedPreferences pref;
	protected Boolean silent_mode = false;
	/**
	 * Stays 0 when the stored value can't be decrypted or parsed, because that exception is
	 * swallowed in onCreate.
	 */
	public int highest_score = 0;
	public int point = 0;
	
	/**
	 * onCreate overwrites these defaults with manifest meta-data, which is null when the key is
	 * missing.
	 */
	protected String ad_switcher_key = "ad_switcher";
	protected String ad_switcher = "on";
	protected String offer_switcher_key = "offer_switcher";
	protected String offer_switcher = "off";
	
	protected void ShowAd(Boolean startact)
	{
		// addContentView layers the banner over the existing content, centred at the bottom edge
		// with no margin.
		final AdView banner = new AdView(this);

		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		param.bottomMargin = 0;
		param.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		addContentView(banner, param);

	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // These return names, not switch values; the names become the online-config keys looked up
        // further down.
        ad_switcher_key = GetMetaData("ad_switcher");
        offer_switcher_key = GetMetaData("offer_switcher");
        
    	//Umeng code
        MobclickAgent.updateOnlineConfig(this);
        MobclickAgent.onError(this);
        MobclickAgent.update(this);
		MobclickAgent.setUpdateOnlyWifi(false);
		
        AppConnect.getInstance("APP_ID_PLACEHOLDER", "gfan", this);
    	AppConnect.getInstance(this).setAdViewClassName(getPackageName() + ".RpGnwxqhlqllGnOsEdRn");
    	QuMiConnect.ConnectQuMi(this, "QUMI_APP_ID_PLACEHOLDER","QUMI_SECRET_PLACEHOLDER");
    	
        // Passing this as the notifier sends the answer to getUpdatePoints or
        // getUpdatePointsFailed.
        AppConnect.getInstance(this).getPoints(this);
        AppConnect.getInstance(this).initPopAd(this); 	
    	
    	ad_switcher = MobclickAgent.getConfigParams(getApplicationContext(), ad_switcher_key);
    	offer_switcher = MobclickAgent.getConfigParams(getApplicationContext(), offer_switcher_key);
        
        pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        silent_mode = pref.getBoolean("silent_mode", false);
        String highest_score_str = pref.getString("highest_score", "");
        try
        {
	        // The DES key is the package name, so whatever writes highest_score must encrypt with
	        // the same key.
	        DesUtils des = new DesUtils(getApplication().getPackageName());
	        highest_score = Integer.parseInt(des.decrypt(highest_score_str));
        }
        catch(Exception ex)
        {
        	
        }
        
        MobclickAgent.setFeedbackListener(new UmengFeedbackListener() {
			
			@Override
			public void onFeedbackReturned(int code) {
                // code: 0: successful, 1: failed, 2: no new
                switch(code) {
                    case 0:
                    	Toast.makeText(getApplicationContext(), getText(R.string.feedback_success), 2000).show(); //    "Feedback success"
                        break;
                    case 1:
                    	Toast.makeText(getApplicationContext(), getText(R.string.feedback_error), 2000).show(); //    "Feedback failed"
                        break;
                    case 2:
                    	Toast.makeText(getApplicationContext(), getText(R.string.feedback_none), 2000).show(); //    "no new feedback"
                        break;
                    default:
                        break;
                }
                    
			}
		});
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		// 友盟的function
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟的function
		MobclickAgent.onPause(this);
	}
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * commit writes synchronously; the value is read back as silent_mode in the next onCreate.
	 */
	protected void SaveSilentMode(Boolean mode)
	{
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("silent_mode", mode);
		editor.commit();
	}
	
    //弹出标准对话框
    protected void showMessageBox(String title,String msg)
    {
    	// Any exception while building or showing the dialog is dropped, so on failure nothing
    	// appears.
    	try
    	{
	    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
	    	alertDialog.setTitle(title);
	    	alertDialog.setMessage(msg);
	    	AlertDialog dlg=alertDialog.create(); 
	    	dlg.show();
    	}
    	catch(Exception ex)
    	{
    		
    	}
    }
    
    protected void ShowHelp(Context context)
    {
		//显示帮助信息
		AlertDialog.Builder dialog_help = new AlertDialog.Builder(context);
		// The builder uses the given context, but the texts come from this activity's resources.
		dialog_help.setTitle(getText(R.string.game_help_title));
		dialog_help.setMessage(getText(R.string.game_help_content));
		// The dialog from create() is thrown away; show() below builds and shows its own.
		dialog_help.setPositiveButton(getText(R.string.alert_dialog_ok),null).create();
		dialog_help.show();
    }
    
    protected String GetMetaData(String key)
    {
		String msg = null;
		try {
			// metaData is null when the manifest declares none; the NullPointerException catch
			// then returns null, as does a missing key.
			ApplicationInfo ai = getPackageManager().getApplicationInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			msg = bundle.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			System.out.println("Failed to load meta-data, NameNotFound: " + e.getMessage());
		} catch (NullPointerException e) {
			System.out.println("Failed to load meta-data, NullPointer: " + e.getMessage());
		}
		return msg;
    }
    
    public static int dip2px(Context context, float dipValue) { 
	    // Adding 0.5 before truncating rounds positive values: at density 1.5, 10dp gives 15.5, so
	    // 15px.
	    final float scale = context.getResources().getDisplayMetrics().density; 
	    return (int)(dipValue * scale + 0.5f); 
    } 
     
    public static int px2dip(Context context, float pxValue) { 
	    final float scale = context.getResources().getDisplayMetrics().density; 
	    // At density 1.5, 25px gives 16.67 + 0.5 = 17.17, truncated to 17dp.
	    return (int)(pxValue / scale + 0.5f); 
    }

	
	protected void PopAd()
	{
        // Depends on initPopAd having been called in onCreate.
        AppConnect.getInstance(this).showPopAd(this);
	}
	
	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {
		// Replaces point with the reported total rather than adding to it; the currency name is
		// ignored.
		point = pointTotal;
		
	}


	@Override
	public void getUpdatePointsFailed(String error) {
		
	}
    
}
