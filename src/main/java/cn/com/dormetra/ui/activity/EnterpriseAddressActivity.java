/*
 * Hosts the fragment returned by ContactGroupFragment.getInstance() and gives it the first chance
 * to handle each key press, falling back to the default key handling when it declines.
 */
package cn.com.dormetra.ui.activity;

import android.view.KeyEvent;

import cn.com.dormetra.ui.fragment.ContactGroupFragment;

public class EnterpriseAddressActivity  extends BaseActivity
{
  @Override
  public final int getLayoutId()
  {
    return 2130903091;
  }

  @Override
  public final void initViews()
  {
    super.initViews();
    getFragmentManager().beginTransaction()
      .add(2131558526, ContactGroupFragment.getInstance())
      .commit();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
	  // A true result from the fragment consumes the key.
	  if((null!=ContactGroupFragment.getInstance())){
		  if(ContactGroupFragment.getInstance().handleKey(keyCode, event)){
			  return true;
		  }
	  }
	    return super.onKeyDown(keyCode, event);
  }  
}
