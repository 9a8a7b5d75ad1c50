/*
 * Hosts the ContactFragment singleton in fragment_content and gives it the first chance at every
 * key press. A key the fragment handles is consumed, and any other key goes to the default
 * BaseActivity handling.
 */
package cn.com.dormetra.ui.activity;

import android.view.KeyEvent;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.fragment.ContactFragment;

public class AdviceAddressActivity extends BaseActivity {
  @Override
  public int getLayoutId() {
    return R.layout.activity_advice_address;
  }

  @Override
  public void initViews() {
    super.initViews();
    getFragmentManager().beginTransaction().add(R.id.fragment_content, ContactFragment.getInstance()).commit();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (ContactFragment.getInstance() != null && ContactFragment.getInstance().handleKey(keyCode, event)) {
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
}
