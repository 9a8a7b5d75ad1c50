/*
 * Lets the user pick contacts from the address fragment alone and returns their ids to the caller.
 * initViews fills the selected and fixed sets from the launching intent's id arrays and adds the
 * address fragment as the root. The fragment reports picks through the selection callbacks into
 * the shared set, which drives the menu counter. The confirm button turns that set into the
 * result.
 */
package cn.com.dormetra.ui.activity;

import android.app.FragmentManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.ui.fragment.ContactGroupFragment;
import cn.com.dormetra.ui.fragment.GroupMemberFragment;

import java.util.HashSet;
import java.util.Iterator;

import unnamed.CommonUtils;
import unnamed.ContactPickCallbacks;
import unnamed.Logger;

public class ContactSelectFromAddressActivity extends BaseActivity implements ContactPickCallbacks.ContactPickListener, ContactGroupFragment.OnContactSelectedListener, GroupMemberFragment.GroupMemberSelectionListener
{
	GroupMemberFragment addressFragment;
	Button confirmButton;
	HashSet<Contact> selectedContacts = new HashSet();
    HashSet<Contact> fixedContacts = new HashSet();

    /**
     * Any back-stack change sets this one title, whatever is on top. initViews sets a different
     * title at start.
     */
    FragmentManager.OnBackStackChangedListener backStackListener =
	    new FragmentManager.OnBackStackChangedListener() {
	         @Override
	         public final void onBackStackChanged()
	         {
	            ContactSelectFromAddressActivity.this.getActionBar()
	               .setTitle(2131165332);
	         }
	    };
	    
	@Override
	public int getLayoutId()
	{
	   return 2130903085;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		   // initViews always creates addressFragment, so after start-up every key goes to it
		   // first, and a true result consumes the key.
		   if(null!=addressFragment){
		    	  if( addressFragment.handleKey(keyCode, event)){
		    		  return true;
		    	  }
			}
		    return super.onKeyDown(keyCode, event);
	}  

	@Override
	public void initViews()
	{
	   super.initViews();
	
	   Intent localIntent = getIntent();
	
	   // Preselected and fixed contact ids passed in by the caller.
	   long[] selectedContactIds = localIntent.getLongArrayExtra(
	         "cn.com.dormetra.selected_contact_ids");
       long[] fixedContactIds = localIntent.getLongArrayExtra(
 	         "cn.com.dormetra.selected_contact_ids_fixed");
       
       // Clearing first makes each set hold exactly the contacts named by this intent.
       this.selectedContacts.clear();
       this.selectedContacts.addAll(Contact.findByIds(selectedContactIds));
       this.fixedContacts.clear();
       this.fixedContacts.addAll(Contact.findByIds(fixedContactIds));
	   
	   this.addressFragment = GroupMemberFragment.newInstance("");	
	   this.addressFragment.setSelectionListener(this);
	   
	   this.addressFragment.setSelectionListener(this);
	   // Added without a back-stack entry, so the address fragment is the base screen.
	   getFragmentManager().beginTransaction()
	      .add(2131558645, this.addressFragment)
	      .commit();
	   getActionBar().setTitle(2131165333);
	   
	//deal with confirm button
	   this.confirmButton = ((Button)findViewById(2131558644));
	   this.confirmButton.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public final void onClick(View v) {
	    	  ContactSelectFromAddressActivity.this.returnSelectedContacts();
	      }
	   });
	   // Draws the counter with the preselected count.
	   refreshOptionsMenu();
	   getFragmentManager().addOnBackStackChangedListener(
	         this.backStackListener);
	}

	@Override
	protected void onResume()
	{
	   super.onResume();
	}

	@Override
	protected void onDestroy()
	{
	   getFragmentManager().removeOnBackStackChangedListener(
	         this.backStackListener);
	   super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	   super.onCreateOptionsMenu(menu);
	   getMenuInflater().inflate(2131689477, menu);

	   MenuItem localMenuItem = menu.findItem(2131559346);
	   localMenuItem.getActionView().setOnClickListener(
	         new View.OnClickListener() {
	            @Override
	            public final void onClick(View v) {
	               if (CommonUtils.isEqual(
	                  ContactSelectFromAddressActivity.this.currentFragmentTag,
	                  "mViewSelectedFragment"))
	                  return;
	               int totalSelectedSize = ContactSelectFromAddressActivity.this.selectedContacts
	                  .size();
	               if(0==totalSelectedSize){
	                  return;
	               }
	            }
	   });
	   return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
	   // The format resource receives the selection size as its single argument; for example, zero
	   // selected gives it 0.
	   String title =
	      getString(2131165331, 
	         Integer.valueOf(this.selectedContacts.size()));
	   
	   MenuItem menuItem = menu.findItem(2131559346);
	   View totalView = menuItem.getActionView();
	   TextView totalNum = (TextView)totalView.findViewById(2131558513);
	   totalNum.setText(title);
	   return true;
	}

	public void refreshOptionsMenu() {
		  invalidateOptionsMenu();
    }
	
	/**
	 * Builds an array exactly the size of the selection, in HashSet iteration order. It puts the
	 * array into the launching intent under the key it was read from, then returns RESULT_OK (-1)
	 * and finishes.
	 */
	public void returnSelectedContacts()
	{
	  long[] arrayOfLong = new long[this.selectedContacts.size()];
	  int i = 0;
	  Iterator localIterator = this.selectedContacts.iterator();
	  while (localIterator.hasNext()) {
	     Contact localContact = (Contact)localIterator.next();
	     arrayOfLong[(i++)] = localContact.getContactId();
	  }
	
	  Logger.debug(new Object[] { arrayOfLong });
	  Intent localIntent = getIntent();
	  localIntent.putExtra(
	     "cn.com.dormetra.selected_contact_ids", arrayOfLong);
	  setResult(-1, localIntent);
	  super.finish();
	}
	  	
	@Override
	public final boolean interceptContactClick(Contact paramContact)
	  {
	     return false;
	  }

	@Override
	public final void onContactSelected(Contact contact) {
		  this.selectedContacts.add(contact);
	   }

	@Override
	public final void onContactDeselected(Contact paramContact)
	   {
	      this.selectedContacts.remove(paramContact);
	   }

	/**
	 * Unlike ContactSelectActivity, the user's own contact gets no special case here; only set
	 * membership counts.
	 */
	@Override
	public final boolean isSelected(Contact paramContact)
	   {
	      return this.selectedContacts.contains(paramContact);
	   }
	
	/**
	 * Only the fixed contacts are locked.
	 */
	@Override
	public final boolean canBeSelected(Contact contact)
	   {
	      return (!this.fixedContacts.contains(contact));
	   }

	/**
	 * Called after a selection change so the counter is redrawn from the set's new size.
	 */
	@Override
	public final void onContactSelected() {
		
		 refreshOptionsMenu();		
	}
}
