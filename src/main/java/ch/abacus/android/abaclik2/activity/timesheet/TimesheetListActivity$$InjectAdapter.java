/*
 * Creates and fills TimesheetListActivity instances for the injection framework. attach must run
 * first: it asks the Linker for one binding per injected field, plus the members binding of
 * ListActivity, each looked up by a fully qualified type name. getDependencies reports those
 * bindings so the graph can check and link them. injectMembers then reads each binding's value
 * into the matching field and hands the object to the ListActivity binding for the inherited
 * fields.
 */
package ch.abacus.android.abaclik2.activity.timesheet;

import ch.abacus.android.abaclik2.activity.base.ListActivity;
import ch.abacus.android.abaclik2.activity.item.tasks.MailReport;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.display.DisplayPrefs;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.EnumeratorManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.manager.ZoneTriggerManager;
import ch.abacus.android.abaclik2.util.AppConfigUtils;
import ch.abacus.android.abaclik2.util.ItemActionUtils;
import ch.abacus.android.abaclik2.util.ItemSyncUtils;

import com.google.gson.Gson;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Each Binding field below stays null until attach runs, so get and injectMembers only work after
 * linking.
 */
public final class TimesheetListActivity$$InjectAdapter extends Binding<TimesheetListActivity> {
   private Binding<Gson> gson;
   private Binding<AbaCliKAccountManager> accountManager;
   private Binding<AppConfigUtils> appConfigUtils;
   private Binding<DaoSession> daoSession;
   private Binding<DisplayPrefs> displayPrefs;
   private Binding<ItemManager> itemManager;
   private Binding<ItemActionUtils> itemActionUtils;
   private Binding<ZoneTriggerManager> zoneTriggerManager;
   private Binding<MailReport> mailReport;
   private Binding<EnumeratorManager> enumeratorManager;
   private Binding<ItemSyncUtils> itemSyncUtils;
   private Binding<ListActivity> supertype;

   public TimesheetListActivity$$InjectAdapter() {
      // The first key lets the activity be requested as a value, and the second, with the members/
      // prefix, lets an existing instance be injected. The false flag marks the binding as not a
      // singleton, so every get call builds a new activity.
      super("ch.abacus.android.abaclik2.activity.timesheet.TimesheetListActivity", "members/ch.abacus.android.abaclik2.activity.timesheet.TimesheetListActivity", false, TimesheetListActivity.class);
   }

   @Override
   @SuppressWarnings("unchecked")
   public void attach(Linker linker) {
      // Each request names TimesheetListActivity.class as the type that needs the dependency and
      // uses this adapter's class loader to load the named type.
      gson = (Binding<Gson>) linker.requestBinding("com.google.gson.Gson", TimesheetListActivity.class, getClass().getClassLoader());
      accountManager = (Binding<AbaCliKAccountManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKAccountManager", TimesheetListActivity.class, getClass().getClassLoader());
      appConfigUtils = (Binding<AppConfigUtils>) linker.requestBinding("ch.abacus.android.abaclik2.util.AppConfigUtils", TimesheetListActivity.class, getClass().getClassLoader());
      daoSession = (Binding<DaoSession>) linker.requestBinding("ch.abacus.android.abaclik2.data.DaoSession", TimesheetListActivity.class, getClass().getClassLoader());
      displayPrefs = (Binding<DisplayPrefs>) linker.requestBinding("ch.abacus.android.abaclik2.display.DisplayPrefs", TimesheetListActivity.class, getClass().getClassLoader());
      itemManager = (Binding<ItemManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.ItemManager", TimesheetListActivity.class, getClass().getClassLoader());
      itemActionUtils = (Binding<ItemActionUtils>) linker.requestBinding("ch.abacus.android.abaclik2.util.ItemActionUtils", TimesheetListActivity.class, getClass().getClassLoader());
      zoneTriggerManager = (Binding<ZoneTriggerManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.ZoneTriggerManager", TimesheetListActivity.class, getClass().getClassLoader());
      mailReport = (Binding<MailReport>) linker.requestBinding("ch.abacus.android.abaclik2.activity.item.tasks.MailReport", TimesheetListActivity.class, getClass().getClassLoader());
      enumeratorManager = (Binding<EnumeratorManager>) linker.requestBinding("ch.abacus.android.abaclik2.manager.EnumeratorManager", TimesheetListActivity.class, getClass().getClassLoader());
      itemSyncUtils = (Binding<ItemSyncUtils>) linker.requestBinding("ch.abacus.android.abaclik2.util.ItemSyncUtils", TimesheetListActivity.class, getClass().getClassLoader());
      // The superclass is requested by its members key because only its fields are injected, never
      // its construction. The false flag lets ListActivity have no injectable members without an
      // error.
      supertype = (Binding<ListActivity>) linker.requestBinding("members/ch.abacus.android.abaclik2.activity.base.ListActivity", TimesheetListActivity.class, getClass().getClassLoader(), false, true);
   }

   @Override
   public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // All twelve bindings go into the members set only, because construction uses the
      // no-argument constructor and needs nothing from the graph.
      injectMembersBindings.add(gson);
      injectMembersBindings.add(accountManager);
      injectMembersBindings.add(appConfigUtils);
      injectMembersBindings.add(daoSession);
      injectMembersBindings.add(displayPrefs);
      injectMembersBindings.add(itemManager);
      injectMembersBindings.add(itemActionUtils);
      injectMembersBindings.add(zoneTriggerManager);
      injectMembersBindings.add(mailReport);
      injectMembersBindings.add(enumeratorManager);
      injectMembersBindings.add(itemSyncUtils);
      injectMembersBindings.add(supertype);
   }

   @Override
   public TimesheetListActivity get() {
      // A new instance gets exactly the same field injection as an existing object passed to
      // injectMembers.
      TimesheetListActivity result = new TimesheetListActivity();
      injectMembers(result);
      return result;
   }

   @Override
   public void injectMembers(TimesheetListActivity object) {
      // The activity's injected fields have package access or wider, which this adapter can write
      // because it lives in the same package. The subclass fields are filled first and the
      // superclass fields last.
      object.gson = gson.get();
      object.accountManager = accountManager.get();
      object.appConfigUtils = appConfigUtils.get();
      object.daoSession = daoSession.get();
      object.displayPrefs = displayPrefs.get();
      object.itemManager = itemManager.get();
      object.itemActionUtils = itemActionUtils.get();
      object.zoneTriggerManager = zoneTriggerManager.get();
      object.mailReport = mailReport.get();
      object.enumeratorManager = enumeratorManager.get();
      object.itemSyncUtils = itemSyncUtils.get();
      // The inherited ListActivity fields are filled by that class's own members binding.
      supertype.injectMembers(object);
   }

}
