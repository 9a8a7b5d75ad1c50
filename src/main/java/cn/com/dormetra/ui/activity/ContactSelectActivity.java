/*
 * Lets the user pick contacts and returns their ids to the caller. initViews loads the preselected
 * and fixed contacts from the launching intent and shows a root contact list. The button, group,
 * device and address callbacks push other list fragments onto the back stack, and a back-stack
 * listener retitles the action bar from the top entry's name. Every fragment reports changes back
 * through the selection callbacks into one shared set. That set drives the menu counter and
 * becomes the result array when the confirm button is pressed.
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
import cn.com.dormetra.phonecall.Group;
import cn.com.dormetra.ui.fragment.ContactGroupFragment;
import cn.com.dormetra.ui.fragment.ContactListFragment;
import cn.com.dormetra.ui.fragment.ContactListFragment2;
import cn.com.dormetra.ui.fragment.ContactPickerFragment;
import cn.com.dormetra.ui.fragment.GroupMemberFragment;
import cn.com.dormetra.ui.fragment.GroupSelectFragment;
import cn.com.dormetra.ui.fragment.SessionListFragment;

import java.util.HashSet;
import java.util.Iterator;

import unnamed.CommonUtils;
import unnamed.ContactPickCallbacks;
import unnamed.Logger;
import unnamed.SelectableContactAdapter;

public class ContactSelectActivity extends BaseActivity implements SelectableContactAdapter.SelectionListener, ContactPickCallbacks.ContactPickListener, ContactListFragment.ContactSelectListener, ContactListFragment2.ContactListListener, ContactGroupFragment.OnContactSelectedListener, GroupMemberFragment.GroupMemberSelectionListener
{
   /**
    * Root list, created in initViews only if none exists yet. It is added without a back-stack
    * entry, so a back-stack count of zero means it is the one showing.
    */
   ContactListFragment contactFragment;

   /**
    * The one selection shared by every pushed fragment. Being a HashSet, adding a contact it
    * already holds changes nothing. Its size feeds the menu counter, and its contents become the
    * result.
    */
   HashSet<Contact> selectedContacts = new HashSet();

   SessionListFragment groupListFragment;
   ContactListFragment groupContactFragment;
   ContactListFragment viewSelectedFragment;
   ContactListFragment devicesContactFragment;
   Button confirmButton;
   GroupMemberFragment addressFragment;
   /**
    * Contacts from the fixed-id extra. They are not put into selectedContacts here; they only make
    * isSelectable and canBeSelected return false, so the lists cannot toggle them.
    */
   HashSet<Contact> fixedContacts = new HashSet();
   FragmentManager.OnBackStackChangedListener backStackListener =
      new FragmentManager.OnBackStackChangedListener() {
         @Override
         public final void onBackStackChanged()
         {
            // Rebuilds the root list when everything pushed has been popped, so changes made in
            // the pushed fragments show in its checkmarks.
            if ((ContactSelectActivity.this.contactFragment != null) &&
               (ContactSelectActivity.this.getFragmentManager()
                  .getBackStackEntryCount() == 0))
               ContactSelectActivity.this.contactFragment
                  .refreshContactAdapter();
            int i =
               ContactSelectActivity.this.getFragmentManager()
                  .getBackStackEntryCount();

            // The names compared below are the tags this class passes to replaceFragment. A null
            // name, meaning an empty back stack, takes the root title.
            String str = (i == 0 ? null : ContactSelectActivity.this.
               getFragmentManager().
               getBackStackEntryAt(i - 1).getName());
            // A name that matches no branch, such as "mDevicesContactFragment" pushed by
            // onDoneClick, leaves the title as it was.
            if ((str == null) || (str.equals("mFriendFragment")))
            {
               ContactSelectActivity.this.getActionBar()
                  .setTitle(2131165333);
            }
            else if (str.equals("mGroupListFragment"))
            {
               ContactSelectActivity.this.getActionBar()
                  .setTitle(2131165335);
            }
            else if (str.equals("mGroupContactFragment"))
            {
               ContactSelectActivity.this.getActionBar()
                  .setTitle(2131165334);
            }
            else if (str.equals("mViewSelectedFragment"))
            {
               ContactSelectActivity.this.getActionBar()
                  .setTitle(2131165336);
            }
            else if(str.equals("enterpriseAddressFragmentForSelect")) {
            	 ContactSelectActivity.this.getActionBar()
            	  .setTitle(2131165332);
            	
            }
         }
   };

   @Override
   public int getLayoutId()
   {
      return 2130903085;
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
	   // Gives the address fragment the first chance at each key once onRefreshRequested has
	   // created it. A true result consumes the key.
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

      // Ids the caller passes in: the contacts to start as selected, and the contacts that must
      // stay fixed.
      long[] arrayOfLong1 = localIntent.getLongArrayExtra(
    	         "cn.com.dormetra.selected_contact_ids");
      long[] arrayOfLong2 = localIntent.getLongArrayExtra(
    	         "cn.com.dormetra.selected_contact_ids_fixed");
      
      // Clearing each set first makes it hold exactly the contacts of this intent.
      this.selectedContacts.clear();
      this.selectedContacts.addAll(Contact.findByIds(arrayOfLong1));
      this.fixedContacts.clear();
      this.fixedContacts.addAll(Contact.findByIds(arrayOfLong2));

      if (this.contactFragment == null) {
         //prepare for default contact list
         this.contactFragment = ContactListFragment2.newInstanceWithFlags(null, true, false,false);
      }

      this.contactFragment.setContactSelectListener(this);
      // Added without a back-stack entry, so this list is the base that the pushed fragments
      // return to.
      getFragmentManager().beginTransaction()
         .add(2131558645, this.contactFragment)
         .commit();
      getActionBar().setTitle(2131165333);
      //deal with confirm button
      this.confirmButton = ((Button)findViewById(2131558644));
      this.confirmButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View v) {
            ContactSelectActivity.this.confirmSelection();
         }
      });

      // Redraws the menu so the counter shows the preselected count from the start.
      refreshOptionsMenu();      

      // Registered here and removed in onDestroy.
      getFragmentManager().addOnBackStackChangedListener(
         this.backStackListener);
   }

   @Override
   protected void onResume()
   {
      super.onResume();

      // Re-attaches this activity as the listener of whichever list fragments exist, because each
      // one reports into selectedContacts.
      if (this.contactFragment != null) {
         this.contactFragment.setContactSelectListener(this);
      }
      if (this.groupContactFragment != null) {
         this.groupContactFragment.setContactSelectListener(this);
      }
      if (this.viewSelectedFragment != null)
         this.viewSelectedFragment.setContactSelectListener(this);
   }

   @Override
   protected void onDestroy()
   {
      getFragmentManager().removeOnBackStackChangedListener(
         this.backStackListener);
      super.onDestroy();
   }

   /**
    * Copies the selected ids into an array sized to the set; for example, three contacts give a
    * length-3 array. The order follows HashSet iteration. The array is written back into the
    * launching intent under the same key it was read from, then returned with RESULT_OK (-1)
    * before finishing.
    */
   public final void returnSelectedContacts()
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
   public boolean onCreateOptionsMenu(Menu menu)
   {
      super.onCreateOptionsMenu(menu);
      getMenuInflater().inflate(2131689477, menu);

      MenuItem localMenuItem = menu.findItem(2131559346);
      // Clicking the counter pushes a view of the current selection. Nothing happens when that
      // view is already current or when nothing is selected.
      localMenuItem.getActionView().setOnClickListener(
         new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
               if (CommonUtils.isEqual(
                  ContactSelectActivity.this.currentFragmentTag,
                  "mViewSelectedFragment"))
                  return;
               if (ContactSelectActivity.this.selectedContacts.size() == 0)
                  return;
               // A new fragment is made on each click and pushed with a back-stack entry, so Back
               // returns to the previous list.
               ContactSelectActivity.this.viewSelectedFragment = ContactPickerFragment
                  .newInstance2();
               ContactSelectActivity.this.viewSelectedFragment
                  .setContactSelectListener(ContactSelectActivity.this);
               ContactSelectActivity.this.replaceFragment(2131558645,
                  ContactSelectActivity.this.viewSelectedFragment, true,
                  "mViewSelectedFragment");
            }
      });
      return true;
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu)
   {
      // The counter text comes from a format resource given the selection size; with two contacts
      // selected, the format receives 2.
      String str =
         getString(2131165331, new Object[] { Integer.valueOf(this.selectedContacts.size()) });

      View totalView =
         menu.findItem(2131559346).getActionView();
      TextView localTextView = (TextView)totalView.findViewById(2131558513);
      localTextView.setText(str);
      return true;
   }

   public void refreshOptionsMenu()
   {
      invalidateOptionsMenu();
   }

   public void confirmSelection()
   {
      returnSelectedContacts();
   }

   @Override
   public final void onContactSelected()
   {
      refreshOptionsMenu();
   }

   @Override
   public final void onSearchClick()
   {
   }

   @Override
   public final void onAddContactsClick() {
      // Pushes the group chooser. Picking a group leads to onGroupLoaded.
      this.groupListFragment = new GroupSelectFragment();
      replaceFragment(2131558645, this.groupListFragment, true,
         "mGroupListFragment");
   }

   @Override
   public final void onDoneClick() {
      // Pushes a device list that reports into the same selection.
      this.devicesContactFragment =  ContactListFragment2.newInstance("", true);
      this.devicesContactFragment.setContactSelectListener(this);
      replaceFragment(2131558645, this.devicesContactFragment, true,
         "mDevicesContactFragment");
   }

   @Override
   public final void onGroupLoaded(Group paramGroup)
   {
      // Pushes the chosen group's member list, keyed by the group's id.
      this.groupContactFragment = ContactListFragment2.newInstance(
         paramGroup.getId(), false);
      this.groupContactFragment.setContactSelectListener(this);
      replaceFragment(2131558645, this.groupContactFragment, true,
         "mGroupContactFragment");
   }

   @Override
   public final void onRefreshRequested() {
	 // Makes a new address fragment each time and stores it in the field that onKeyDown reads, so
	 // key handling follows the newest one.
	 this.addressFragment = GroupMemberFragment.newInstance("");
	 this.addressFragment.setSelectionListener(this);
	 replaceFragment(2131558645, this.addressFragment, true,
	         "enterpriseAddressFragmentForSelect");
   }

   @Override
   public final boolean interceptContactClick(Contact paramContact)
   {
      return false;
   }

   /**
    * Set semantics make a repeated select a no-op, and deselecting a contact that is not in the
    * set does nothing.
    */
   @Override
   public final void onContactSelected(Contact contact) {
	  this.selectedContacts.add(contact);
   }

   @Override
   public final void onContactDeselected(Contact paramContact)
   {
      this.selectedContacts.remove(paramContact);
   }

   @Override
   public boolean isChecked(Contact paramContact)
   {
      return this.selectedContacts.contains(paramContact);
   }

   /**
    * Fixed contacts are blocked here. canBeSelected below, from the other listener interface, also
    * blocks the user's own contact.
    */
   @Override
   public boolean isSelectable(Contact paramContact)
   {
      return (!this.fixedContacts.contains(paramContact));
   }

   public final HashSet<Contact> getSelectedContacts()
   {
      return this.selectedContacts;
   }

   /**
    * The user's own contact always reports as selected, even though it is never added to the set
    * or returned.
    */
   @Override
   public boolean isSelected(Contact paramContact)
   {
       return this.selectedContacts.contains(paramContact) || paramContact.isSelf();
   }

   @Override
   public boolean canBeSelected(Contact contact)
   {
       return !this.fixedContacts.contains(contact) && !contact.isSelf();
   }
}
