/*
 * Dagger binding for the ZoneTriggerMapper singleton. It needs no attach or member injection,
 * because the class has only a no-argument @Inject constructor and no injected fields, so get
 * simply constructs it.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import dagger.internal.Binding;

public final class ZoneTriggerMapper$$InjectAdapter extends Binding<ZoneTriggerMapper> {
  public ZoneTriggerMapper$$InjectAdapter() {
    super("ch.abacus.android.abaclik2.activity.transfer.ZoneTriggerMapper", "members/ch.abacus.android.abaclik2.activity.transfer.ZoneTriggerMapper", true, ZoneTriggerMapper.class);
  }

  @Override
  public ZoneTriggerMapper get() {
    return new ZoneTriggerMapper();
  }
}
