package ch.abacus.android.abaclik2.signing;

import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.signing.client.api.SignatureApi;
import ch.abacus.android.abaclik2.signing.client.api.StorageApi;

import com.google.gson.Gson;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * A {@code Binding<PdfSigner>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the annotated fields.</li>
 * </ul>
 */
public final class PdfSigner$$InjectAdapter extends Binding<PdfSigner> {
  private Binding<ItemManager> itemManager;
  private Binding<DaoSession> daoSession;
  private Binding<SignatureApi> signatureApi;
  private Binding<StorageApi> storageApi;
  private Binding<EventBus> eventBus;
  private Binding<AbaCliKPreferenceManager> preferenceManager;
  private Binding<Gson> gson;

  /**
   * Creates a new binding for this class.
   */
  public PdfSigner$$InjectAdapter() {
    // Arguments are the provide key, the members key and the singleton flag; with false, each
    // get() creates a new PdfSigner.
    super("ch.abacus.android.abaclik2.signing.PdfSigner", "members/ch.abacus.android.abaclik2.signing.PdfSigner", false, PdfSigner.class);
  }

  /**
   * Attach links this binding to all the other bindings on which this binding
   * depends.
   */
  @Override
  public void attach(Linker linker) {
    // Keys are fully qualified type names and must match those bound in the object graph;
    // PdfSigner.class is named as the requiring class.
    itemManager = (Binding<ItemManager>)linker.requestBinding("ch.abacus.android.abaclik2.manager.ItemManager", PdfSigner.class, getClass().getClassLoader());
    daoSession = (Binding<DaoSession>)linker.requestBinding("ch.abacus.android.abaclik2.data.DaoSession", PdfSigner.class, getClass().getClassLoader());
    signatureApi = (Binding<SignatureApi>)linker.requestBinding("ch.abacus.android.abaclik2.signing.client.api.SignatureApi", PdfSigner.class, getClass().getClassLoader());
    storageApi = (Binding<StorageApi>)linker.requestBinding("ch.abacus.android.abaclik2.signing.client.api.StorageApi", PdfSigner.class, getClass().getClassLoader());
    eventBus = (Binding<EventBus>)linker.requestBinding("org.greenrobot.eventbus.EventBus", PdfSigner.class, getClass().getClassLoader());
    preferenceManager = (Binding<AbaCliKPreferenceManager>)linker.requestBinding("ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager", PdfSigner.class, getClass().getClassLoader());
    gson = (Binding<Gson>)linker.requestBinding("com.google.gson.Gson", PdfSigner.class, getClass().getClassLoader());
  }

  /**
   * Retrieves the dependent bindings for this binding and adds them
   * to the provided set. This effectively notifies this binding that all
   * of its dependent bindings are linked, and are ready for injection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All dependencies are member injections, since PdfSigner is created with its no-argument
    // constructor.
    injectMembersBindings.add(itemManager);
    injectMembersBindings.add(daoSession);
    injectMembersBindings.add(signatureApi);
    injectMembersBindings.add(storageApi);
    injectMembersBindings.add(eventBus);
    injectMembersBindings.add(preferenceManager);
    injectMembersBindings.add(gson);
  }

  /**
   * Returns a fully injected instance of the class backed by this binding
   * using the no-arguments constructor.
   */
  @Override
  public PdfSigner get() {
    PdfSigner result = new PdfSigner();
    injectMembers(result);
    return result;
  }

  /**
   * Injects the dependencies specified by this binding's jsr330 annotated
   * fields.
   */
  @Override
  public void injectMembers(PdfSigner target) {
    // The adapter shares PdfSigner's package, so the injected fields must not be private.
    target.itemManager = itemManager.get();
    target.daoSession = daoSession.get();
    target.signatureApi = signatureApi.get();
    target.storageApi = storageApi.get();
    target.eventBus = eventBus.get();
    target.preferenceManager = preferenceManager.get();
    target.gson = gson.get();
  }
}
