/*
 * A Dagger binding that builds MessagingAttachmentViewerActivity with its no-argument constructor
 * and fills its injected fields. attach() resolves three bindings through the Linker: Gson, the
 * notification manager, and the members-only binding of the base activity. getDependencies()
 * reports those bindings, and get() and injectMembers() use them. attach() must run before get()
 * or injectMembers(), because until then the three binding fields are null.
 */
package ch.abacus.android.abainbox.activities.inbox;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@link Binding} from fields annotated with {@link javax.inject.Inject} to {@code @Inject}
 * annotated constructor {@code public MessagingAttachmentViewerActivity}.
 *
 */
@SuppressWarnings("ReferenceEquality")
public final class MessagingAttachmentViewerActivity$$InjectAdapter extends Binding<MessagingAttachmentViewerActivity> {
  private Binding<com.google.gson.Gson> m_Gson;

  private Binding<ch.abacus.android.abaclik2.manager.AbaClikNotificationManager> notificationManager;

  private Binding<ch.abacus.android.abaclik2.activity.base.AbaCliKActivity> supertype;

  /**
   * Creates a new {@link Binding} from fields annotated with {@link javax.inject.Inject} to {@code @Inject}
   * annotated constructor {@code public MessagingAttachmentViewerActivity}.
   */
  public MessagingAttachmentViewerActivity$$InjectAdapter() {
    // The provide key is the class name and the members key has the "members/" prefix. The false
    // flag marks the binding as not a singleton, so each get() returns a new activity.
    super("ch.abacus.android.abainbox.activities.inbox.MessagingAttachmentViewerActivity", "members/ch.abacus.android.abainbox.activities.inbox.MessagingAttachmentViewerActivity", false, MessagingAttachmentViewerActivity.class);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    m_Gson = (Binding<com.google.gson.Gson>)linker.requestBinding("com.google.gson.Gson", MessagingAttachmentViewerActivity.class, MessagingAttachmentViewerActivity$$InjectAdapter.class.getClassLoader());
    notificationManager = (Binding<ch.abacus.android.abaclik2.manager.AbaClikNotificationManager>)linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaClikNotificationManager", MessagingAttachmentViewerActivity.class, MessagingAttachmentViewerActivity$$InjectAdapter.class.getClassLoader());
    // The "members/" key asks only for field injection of the base activity, not for constructing
    // it.
    supertype = (Binding<ch.abacus.android.abaclik2.activity.base.AbaCliKActivity>)linker.requestBinding("members/ch.abacus.android.abaclik2.activity.base.AbaCliKActivity", MessagingAttachmentViewerActivity.class, MessagingAttachmentViewerActivity$$InjectAdapter.class.getClassLoader(), false, true);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three go into the members set because the constructor takes no parameters; no
    // construction-time dependencies exist.
    injectMembersBindings.add(m_Gson);
    injectMembersBindings.add(notificationManager);
    injectMembersBindings.add(supertype);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public MessagingAttachmentViewerActivity get() {
    MessagingAttachmentViewerActivity result = new MessagingAttachmentViewerActivity();
    injectMembers(result);
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void injectMembers(MessagingAttachmentViewerActivity object) {
    object.m_Gson = m_Gson.get();
    object.notificationManager = notificationManager.get();
    // The base activity's own injected fields are filled after this class's two fields.
    supertype.injectMembers(object);
  }

}
