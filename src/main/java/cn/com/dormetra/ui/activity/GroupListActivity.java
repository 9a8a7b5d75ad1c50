package cn.com.dormetra.ui.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;

import cn.com.dormetra.R;
import cn.com.dormetra.ui.fragment.GroupListFragment;

public class GroupListActivity extends BaseActivity
{
	@Override
	public final int getLayoutId() { return 2130903099; }
	
	@Override
	public final void initViews() {
		super.initViews();
		
		FragmentManager manager = getFragmentManager();
		if (manager.findFragmentById(R.id.contact_list_container) == null) {
			FragmentTransaction tx = manager.beginTransaction();
			// A new GroupListFragment is added only when the container holds no fragment yet.
			// No existing fragment is replaced.
			tx.add(R.id.contact_list_container, new GroupListFragment());
			tx.commit();
		}
	}
}
