/*
 * Registers each provider method of BaseApplicationModule with a Dagger object graph so the graph
 * can call the module directly. getBindings contributes one ProvidesBinding per provider, keyed by
 * the fully qualified name of the provided type; each binding keeps the module instance and
 * forwards get() to its method. Only the AppLock binding has dependencies: its attach requests the
 * AppLockConfig and AppLockState bindings from the linker, getDependencies reports them, and get()
 * reads them, so attach must run before get().
 */
package ch.abacus.android.lib.application;

import android.app.Application;
import android.content.Context;

import ch.abacus.android.lib.injection.ObjectGraphHolder;
import ch.abacus.android.lib.lock.AppLock;
import ch.abacus.android.lib.lock.AppLockConfig;
import ch.abacus.android.lib.lock.AppLockState;
import ch.abacus.android.lib.manager.notification.NotificationManager;
import ch.abacus.android.lib.manager.task.TaskManager;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

/**
 * A manifest of the provider methods in the
 * {@link BaseApplicationModule} class.
 */
public final class BaseApplicationModule$$ModuleAdapter extends ModuleAdapter<BaseApplicationModule> {

	/**
	 * No entry points of its own: the application module that includes this one lists them.
	 */
	private static final String[] INJECTS = new String[]{
	};

	/**
	 * No class has static members injected through this module.
	 */
	private static final Class<?>[] STATIC_INJECTIONS = new Class<?>[]{
	};

	/**
	 * Includes no other module, so AppLockConfig and AppLockState must be bound by another module
	 * of the same graph.
	 */
	private static final Class<?>[] INCLUDES = new Class<?>[]{
	};

	/**
	 * The bindings provided by {@link BaseApplicationModule}.
	 */
	public BaseApplicationModule$$ModuleAdapter() {
		// complete=false: the app lock's dependencies come from other modules of the graph.
		// There is no newModule(); the module needs the application and is always passed in.
		super(BaseApplicationModule.class, INJECTS, STATIC_INJECTIONS,
				false /*overrides*/, INCLUDES, false /*complete*/, true /*library*/);
	}

	@Override
	public void getBindings(BindingsGroup map, BaseApplicationModule module) {
		// Keys are plain type names and must match the requested type exactly. Application and
		// Context both resolve to the same application object.
		map.contributeProvidesBinding("android.app.Application", new ProvideApplicationProvidesAdapter(module));
		map.contributeProvidesBinding("android.content.Context", new ProvideContextProvidesAdapter(module));
		map.contributeProvidesBinding("ch.abacus.android.lib.injection.ObjectGraphHolder", new ProvideObjectGraphHolderProvidesAdapter(module));
		map.contributeProvidesBinding("ch.abacus.android.lib.manager.task.TaskManager", new ProvideTaskManagerProvidesAdapter(module));
		map.contributeProvidesBinding("ch.abacus.android.lib.manager.notification.NotificationManager", new ProvideNotificationManagerProvidesAdapter(module));
		map.contributeProvidesBinding("ch.abacus.android.lib.lock.AppLock", new ProvideAppLockProvidesAdapter(module));
	}

	/**
	 * Binding for the provider method
	 * {@link BaseApplicationModule#provideApplication()}
	 */
	public static final class ProvideApplicationProvidesAdapter extends ProvidesBinding<Application> {
		private final BaseApplicationModule module;

		public ProvideApplicationProvidesAdapter(BaseApplicationModule module) {
			// The second argument, false, means not a singleton, but provideApplication returns
			// the same stored application each time anyway.
			super("android.app.Application", false, "ch.abacus.android.lib.application.BaseApplicationModule", "provideApplication");
			this.module = module;
			setLibrary(true);
		}

		@Override
		public Application get() {
			// Forwards to the module passed to getBindings, so the graph uses the module instance
			// the application created with its Application.
			return module.provideApplication();
		}
	}

	/**
	 * Binding for the provider method
	 * {@link BaseApplicationModule#provideContext()}
	 */
	public static final class ProvideContextProvidesAdapter extends ProvidesBinding<Context> {
		private final BaseApplicationModule module;

		public ProvideContextProvidesAdapter(BaseApplicationModule module) {
			super("android.content.Context", false, "ch.abacus.android.lib.application.BaseApplicationModule", "provideContext");
			this.module = module;
			setLibrary(true);
		}

		@Override
		public Context get() {
			// Returns the application itself, typed as Context.
			return module.provideContext();
		}
	}

	/**
	 * Binding for the provider method
	 * {@link BaseApplicationModule#provideObjectGraphHolder()}
	 */
	public static final class ProvideObjectGraphHolderProvidesAdapter extends ProvidesBinding<ObjectGraphHolder> {
		private final BaseApplicationModule module;

		public ProvideObjectGraphHolderProvidesAdapter(BaseApplicationModule module) {
			super("ch.abacus.android.lib.injection.ObjectGraphHolder", false, "ch.abacus.android.lib.application.BaseApplicationModule", "provideObjectGraphHolder");
			this.module = module;
			setLibrary(true);
		}

		@Override
		public ObjectGraphHolder get() {
			// The module casts the application, so the cast fails here at resolution time if the
			// application does not implement ObjectGraphHolder.
			return module.provideObjectGraphHolder();
		}
	}

	/**
	 * Binding for the provider method
	 * {@link BaseApplicationModule#provideTaskManager()}
	 */
	public static final class ProvideTaskManagerProvidesAdapter extends ProvidesBinding<TaskManager> {
		private final BaseApplicationModule module;

		public ProvideTaskManagerProvidesAdapter(BaseApplicationModule module) {
			// Singleton, mirroring @Singleton on provideTaskManager: the graph keeps the first result.
			super("ch.abacus.android.lib.manager.task.TaskManager", true, "ch.abacus.android.lib.application.BaseApplicationModule", "provideTaskManager");
			this.module = module;
			setLibrary(true);
		}

		@Override
		public TaskManager get() {
			// Because the binding is a singleton, the graph keeps the first result and does not
			// call this again. Every injected TaskManager is then the same instance.
			return module.provideTaskManager();
		}
	}

	/**
	 * Binding for the provider method
	 * {@link BaseApplicationModule#provideNotificationManager()}
	 */
	public static final class ProvideNotificationManagerProvidesAdapter extends ProvidesBinding<NotificationManager> {
		private final BaseApplicationModule module;

		public ProvideNotificationManagerProvidesAdapter(BaseApplicationModule module) {
			// Not a singleton, so each injection calls NotificationManager.instance(application)
			// again; whether that gives one shared object depends on that method.
			super("ch.abacus.android.lib.manager.notification.NotificationManager", false, "ch.abacus.android.lib.application.BaseApplicationModule", "provideNotificationManager");
			this.module = module;
			setLibrary(true);
		}

		@Override
		public NotificationManager get() {
			return module.provideNotificationManager();
		}
	}

	/**
	 * Binding for the provider method
	 * {@link BaseApplicationModule#provideAppLock(AppLockConfig, AppLockState)}
	 */
	public static final class ProvideAppLockProvidesAdapter extends ProvidesBinding<AppLock> {
		private final BaseApplicationModule module;
		private Binding<AppLockConfig> appLockConfig;
		private Binding<AppLockState> appLockState;

		public ProvideAppLockProvidesAdapter(BaseApplicationModule module) {
			// The true flag makes the graph keep one AppLock, so its config and state are read
			// once for the graph's lifetime.
			super("ch.abacus.android.lib.lock.AppLock", true, "ch.abacus.android.lib.application.BaseApplicationModule", "provideAppLock");
			this.module = module;
			setLibrary(true);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void attach(Linker linker) {
			// BaseApplicationModule.class is passed as the requester, which ties an unresolved key
			// to this module. This adapter's class loader loads the key's type.
			appLockConfig = (Binding<AppLockConfig>) linker.requestBinding("ch.abacus.android.lib.lock.AppLockConfig", BaseApplicationModule.class, getClass().getClassLoader());
			appLockState = (Binding<AppLockState>) linker.requestBinding("ch.abacus.android.lib.lock.AppLockState", BaseApplicationModule.class, getClass().getClassLoader());
		}

		@Override
		public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
			// Reporting both bindings lets the graph link and validate them before this binding's
			// get() is used. Without them an unbound AppLockConfig or AppLockState would not be
			// found during validation.
			getBindings.add(appLockConfig);
			getBindings.add(appLockState);
		}

		@Override
		public AppLock get() {
			// Resolves the two linked bindings on each call and passes their instances to
			// provideAppLock. A NullPointerException would result if attach had not run first.
			return module.provideAppLock(appLockConfig.get(), appLockState.get());
		}
	}
}
