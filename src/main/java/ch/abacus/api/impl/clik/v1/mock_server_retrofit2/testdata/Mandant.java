/*
 * Fills a mock DataStore with fixed master data and with sample activity entries for tests.
 * populateWithTestMasterData builds units, then enumerations (projects, work packages, service
 * codes, expense types, user field definitions) and the constraints for the first five projects.
 * createValidActivity reads those enumerations and constraints back through ApiUtils to pick an
 * allowed project, work package and service code, then generates user field values.
 * populateWithTestEntries stores five such activities, one per status. The master data must be
 * populated first, because createValidActivity reads the enumeration maps that it builds.
 */
package ch.abacus.api.impl.clik.v1.mock_server_retrofit2.testdata;

import ch.abacus.api.gen.clik.v1.client.retrofit2.model.Activity;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.ActivityType;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.Address;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.CombinationConstraintEntry;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.Entry;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.EntryStatus;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.EntryType;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.EnumerationType;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.Enumerator;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.EnumeratorConstraints;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.ExpenseType;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.InputFormat;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.JSONSchema;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.Location;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.Project;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.SparseIdArray;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.Unit;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.UserFieldDefinition;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.WorkPackage;
import ch.abacus.api.impl.clik.v1.ApiConstants;
import ch.abacus.api.impl.clik.v1.client_retrofit2.util.ApiUtils;
import ch.abacus.api.impl.clik.v1.mock_server_retrofit2.MockClikApi;
import ch.abacus.api.impl.clik.v1.mock_server_retrofit2.datastore.DataStore;

import io.zerocopy.json.schema.encoding.Base64Coder;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Holds only static helpers that write into the DataStore passed in, so the same store can be
 * populated and then queried by the mock API.
 */
public class Mandant
{
	/**
	 * Builds every enumeration and constraint map in one pass; later blocks read maps filled by
	 * earlier ones, so the block order matters.
	 */
	public static void populateWithTestMasterData(DataStore dataStore)
	{
		List<Unit> temporalUnits;
		List<Unit> allUnits;
		{
			temporalUnits = new ArrayList<>();
			temporalUnits.add(new Unit().code(Unit.CodeEnum.D).descriptiveName("Tage"));
			temporalUnits.add(new Unit().code(Unit.CodeEnum.H).descriptiveName("Std."));
			temporalUnits.add(new Unit().code(Unit.CodeEnum.MIN).descriptiveName("Min."));

			List<Unit> units;
			
			units = new ArrayList<>();
			units.add(new Unit().code(Unit.CodeEnum.KM).descriptiveName("Kilometer"));
			units.add(new Unit().code(Unit.CodeEnum._1).descriptiveName("St\u00fcck"));

			// allUnits ends up as D, H, MIN, KM, piece, then null: six entries, and the loops
			// below assign ids in this order.
			allUnits = new ArrayList<>();
			allUnits.addAll(temporalUnits);
			allUnits.addAll(units);
			allUnits.add(null); // add a null element to represent "no unit/unity-dimensionless" too.
		}
		{
			// Every enumeration type first gets empty maps, so a later get(type) never returns
			// null for any type; types not filled below stay empty, and all constraint maps except
			// the one for projects stay empty.
			for (EnumerationType enumerationType : EnumerationType.values())
			{
				dataStore.enumerations.put(enumerationType, new TreeMap<>());
				dataStore.enumerationConstraints.put(enumerationType, new TreeMap<>());
			}

			// Replaces the empty map just registered for PROJECT; the same happens for each type
			// filled below.
			TreeMap<String, Enumerator> projects = new TreeMap<>();
			dataStore.enumerations.put(EnumerationType.PROJECT, projects);

			TreeMap<String, Enumerator> workPackages = new TreeMap<>();
			dataStore.enumerations.put(EnumerationType.WORK_PACKAGE, workPackages);
			{
				// The work package counter runs across all projects, so ids go from 1 to 50
				// without restarting per project.
				int workPackageId = 0;
				for (int i = 1; i <= 10; i++)
				{
					Project project = (Project) new Project()
						.id(Integer.toString(i))
						.type(EnumerationType.PROJECT)
						.label("project " + i);
					projects.put(project.getId(), project);
					{
						for (int j = 1; j <= 5; j ++)
						{
							WorkPackage workPackage = new WorkPackage()
								.project(project.getId());
							workPackage
								.id(Integer.toString(++ workPackageId))
								.type(EnumerationType.WORK_PACKAGE)
								.label("workPackage " + project.getId() + "/" + j);
							workPackages.put(workPackage.getId(), workPackage);
						}
					}
				}
			}
			
			TreeMap<String, Enumerator> serviceCodes = new TreeMap<>();
			dataStore.enumerations.put(EnumerationType.SERVICE_CODE, serviceCodes);
			{
				// One counter is shared by the three loops so service code ids stay unique and
				// contiguous; the first loop takes ids 1 to 6, one per allUnits entry including
				// the null unit.
				int serviceCode = 0;
				for (Unit unit : allUnits)
				{
					serviceCode ++;
					ActivityType activityType = (ActivityType) new ActivityType()
						.unit(unit)
						.inputFormat(null)
						.id(Integer.toString(serviceCode))
						.type(EnumerationType.SERVICE_CODE)
						.label("activity " + serviceCode);
					serviceCodes.put(activityType.getId(), activityType);
				}
				for (Unit unit : allUnits)
				{
					// Only units whose code is in ApiConstants.TEMPORAL_UNITS, plus the null unit,
					// get a RANGE variant; every other unit is skipped.
					if (unit != null && !ApiConstants.TEMPORAL_UNITS.contains(unit.getCode()))
					{
						continue;
					}
					serviceCode ++;
					ActivityType activityType = (ActivityType) new ActivityType()
						.unit(unit)
						.inputFormat(InputFormat.RANGE)
						.id(Integer.toString(serviceCode))
						.type(EnumerationType.SERVICE_CODE)
						.label("activity " + serviceCode);
					serviceCodes.put(activityType.getId(), activityType);
				}
				// The SCALAR variants again cover all six allUnits entries, continuing the id
				// sequence after the RANGE ones.
				for (Unit unit : allUnits)
				{
					serviceCode ++;
					ActivityType activityType = (ActivityType) new ActivityType()
						.unit(unit)
						.inputFormat(InputFormat.SCALAR)
						.id(Integer.toString(serviceCode))
						.type(EnumerationType.SERVICE_CODE)
						.label("activity " + serviceCode);
					serviceCodes.put(activityType.getId(), activityType);
				}
			}
			
			TreeMap<String, Enumerator> expenseTypes = new TreeMap<>();
			dataStore.enumerations.put(EnumerationType.EXPENSE_TYPE, expenseTypes);
			{
				// Expense ids 1 to 6 follow allUnits; the currency loop then continues with 7 to
				// 10 for CHF, EUR, USD and CAD, in that order.
				int expenseType = 0;
				for (Unit unit : allUnits)
				{
					expenseType ++;
					ExpenseType expenseTypeEnumeration = (ExpenseType) new ExpenseType()
						.unit(unit)
						.id(Integer.toString(expenseType))
						.type(EnumerationType.EXPENSE_TYPE)
						.label("expense " + expenseType);
					expenseTypes.put(expenseTypeEnumeration.getId(), expenseTypeEnumeration);
				}
				for (String currencyCode : Arrays.asList("CHF", "EUR", "USD", "CAD"))
				{
					expenseType ++;
					// getDisplayName uses the JVM default locale, so the descriptive name of these
					// currency units varies with where the tests run.
					Currency currency = Currency.getInstance(currencyCode);
					Unit unit = new Unit()
						.code(Unit.CodeEnum._1)
						.descriptiveName(currency.getDisplayName() + " (" + currency.getCurrencyCode() + ")");
					ExpenseType expenseTypeEnumeration = (ExpenseType) new ExpenseType()
						.unit(unit)
						.id(Integer.toString(expenseType))
						.type(EnumerationType.EXPENSE_TYPE)
						.label("expense " + expenseType);
					expenseTypes.put(expenseTypeEnumeration.getId(), expenseTypeEnumeration);
				}
			}

			TreeMap<String, Enumerator> userFieldDefinitions = new TreeMap<>();
			dataStore.enumerations.put(EnumerationType.USERFIELD_DEFINITION, userFieldDefinitions);
			{
				// Each id is unique, and the TreeMap orders them by string, so later iteration
				// follows sorted id order, not this listing order; for example, "_boolean" comes
				// before "_number" and "_string".
				for (Enumerator userFieldDefinition : Arrays.asList(	
					new UserFieldDefinition()
						.schema(new JSONSchema()
							.type(JSONSchema.TypeEnum.STRING)
						)
						.type(EnumerationType.USERFIELD_DEFINITION)
						.id("_string")
						.label("String"),
					new UserFieldDefinition()
						.schema(new JSONSchema()
							.type(JSONSchema.TypeEnum.STRING)
							._default("default string")
						)
						.type(EnumerationType.USERFIELD_DEFINITION)
						.id("_string_with_default")
						.label("String with default"),
					new UserFieldDefinition()
						.schema(new JSONSchema()
							.type(JSONSchema.TypeEnum.STRING)
							._const("const string")
						)
						.type(EnumerationType.USERFIELD_DEFINITION)
						.id("_string_with_const")
						.label("String with const"),
					new UserFieldDefinition()
						.schema(new JSONSchema()
							.type(JSONSchema.TypeEnum.NUMBER)
						)
						.type(EnumerationType.USERFIELD_DEFINITION)
						.id("_number")
						.label("Number"),
					new UserFieldDefinition()
						.schema(new JSONSchema()
							.type(JSONSchema.TypeEnum.NUMBER)
							._default(42d)
						)
						.type(EnumerationType.USERFIELD_DEFINITION)
						.id("_number_with_default")
						.label("Number with default"),
					new UserFieldDefinition()
						.schema(new JSONSchema()
							.type(JSONSchema.TypeEnum.NUMBER)
							._const(42d)
						)
						.type(EnumerationType.USERFIELD_DEFINITION)
						.id("_number_with_const")
						.label("Number with const"),
					new UserFieldDefinition()
						.schema(new JSONSchema()
							.type(JSONSchema.TypeEnum.BOOLEAN)
						)
						.type(EnumerationType.USERFIELD_DEFINITION)
						.id("_boolean")
						.label("Boolean"),
					new UserFieldDefinition()
						.schema(new JSONSchema()
							.type(JSONSchema.TypeEnum.BOOLEAN)
							._default(true)
						)
						.type(EnumerationType.USERFIELD_DEFINITION)
						.id("_boolean_with_default")
						.label("Boolean with default"),
					new UserFieldDefinition()
						.schema(new JSONSchema()
							.type(JSONSchema.TypeEnum.BOOLEAN)
							._const(true)
						)
						.type(EnumerationType.USERFIELD_DEFINITION)
						.id("_boolean_with_const")
						.label("Boolean with const"),
					new UserFieldDefinition()
						.schema(new JSONSchema()
							.type(JSONSchema.TypeEnum.STRING)
							.addEnumItem("value1")
							.addEnumItem("value2")
							.addEnumItem("value3")
						)
						.type(EnumerationType.USERFIELD_DEFINITION)
						.id("_string_enum")
						.label("String Selection"),
					new UserFieldDefinition()
						.schema(new JSONSchema()
							.type(JSONSchema.TypeEnum.STRING)
							.addEnumItem("value1")
							.addEnumItem("value2")
							.addEnumItem("value3")
							._default("value2")
						)
						.type(EnumerationType.USERFIELD_DEFINITION)
						.id("_string_enum_with_default")
						.label("String selection with default"),
					new UserFieldDefinition()
						.schema(new JSONSchema()
							.type(JSONSchema.TypeEnum.STRING)
							.addEnumItem("value1")
							.addEnumItem("value2")
							.addEnumItem("value3")
							._const("value2")
						)
						.type(EnumerationType.USERFIELD_DEFINITION)
						.id("_string_enum_with_const")
						.label("String selection with const"),
					new UserFieldDefinition()
						.schema(new JSONSchema()
							.type(JSONSchema.TypeEnum.NUMBER)
							.addEnumItem(1d)
							.addEnumItem(1.5d)
							.addEnumItem(2d)
						)
						.type(EnumerationType.USERFIELD_DEFINITION)
						.id("_number_enum")
						.label("Number Selection"),
					new UserFieldDefinition()
						.schema(new JSONSchema()
							.type(JSONSchema.TypeEnum.NUMBER)
							.addEnumItem(1d)
							.addEnumItem(1.5d)
							.addEnumItem(2d)
							._default(1.5d)
						)
						.type(EnumerationType.USERFIELD_DEFINITION)
						.id("_number_enum_with_default")
						.label("Number selection with default"),
					new UserFieldDefinition()
						.schema(new JSONSchema()
							.type(JSONSchema.TypeEnum.NUMBER)
							.addEnumItem(1d)
							.addEnumItem(1.5d)
							.addEnumItem(2d)
							._const(1.5d)
						)
						.type(EnumerationType.USERFIELD_DEFINITION)
						.id("_number_enum_with_const")
						.label("Number selection with const"),
					new UserFieldDefinition()
						.schema(new JSONSchema()
							.type(JSONSchema.TypeEnum.BOOLEAN)
							.addEnumItem(true)
							.addEnumItem(false)
						)
						.type(EnumerationType.USERFIELD_DEFINITION)
						.id("_boolean_enum")
						.label("Boolean Selection"),
					new UserFieldDefinition()
						.schema(new JSONSchema()
							.type(JSONSchema.TypeEnum.BOOLEAN)
							.addEnumItem(true)
							.addEnumItem(false)
							._default(false)
						)
						.type(EnumerationType.USERFIELD_DEFINITION)
						.id("_boolean_enum_with_default")
						.label("Boolean selection with default"),
					new UserFieldDefinition()
						.schema(new JSONSchema()
							.type(JSONSchema.TypeEnum.BOOLEAN)
							.addEnumItem(true)
							.addEnumItem(false)
							._const(false)
						)
						.type(EnumerationType.USERFIELD_DEFINITION)
						.id("_boolean_enum_with_const")
						.label("Boolean selection with const"),
					new UserFieldDefinition()
						.schema(new JSONSchema()
							.type(JSONSchema.TypeEnum.STRING)
							.addEnumItem("value1")
							.addEnumItem("value2")
							.addEnumItem("value3")
						)
						.addEnumLabelsItem("foo")
						.addEnumLabelsItem("bar")
						.addEnumLabelsItem("baz")
						.type(EnumerationType.USERFIELD_DEFINITION)
						.id("_string_enum_with_labels")
						.label("Labelled String Selection"),
					new UserFieldDefinition()
						.schema(new JSONSchema()
							.type(JSONSchema.TypeEnum.STRING)
							.addEnumItem("value1")
							.addEnumItem("value2")
							.addEnumItem("value3")
							._default("value2")
						)
						.addEnumLabelsItem("foo")
						.addEnumLabelsItem("bar")
						.addEnumLabelsItem("baz")
						.type(EnumerationType.USERFIELD_DEFINITION)
						.id("_string_enum_with_labels_and_default")
						.label("Labelled string selection with default"),
					new UserFieldDefinition()
						.schema(new JSONSchema()
							.type(JSONSchema.TypeEnum.STRING)
							.addEnumItem("value1")
							.addEnumItem("value2")
							.addEnumItem("value3")
							._const("value2")
						)
						.addEnumLabelsItem("foo")
						.addEnumLabelsItem("bar")
						.addEnumLabelsItem("baz")
						.type(EnumerationType.USERFIELD_DEFINITION)
						.id("_string_enum_with_labels_and_const")
						.label("Labelled string selection with const"),
					new UserFieldDefinition()
						.schema(new JSONSchema()
							.type(JSONSchema.TypeEnum.NUMBER)
							.addEnumItem(1d)
							.addEnumItem(1.5d)
							.addEnumItem(2d)
						)
						.addEnumLabelsItem("low")
						.addEnumLabelsItem("medium")
						.addEnumLabelsItem("high")
						.type(EnumerationType.USERFIELD_DEFINITION)
						.id("_number_enum_with_labels")
						.label("Labelled Number Selection"),
					new UserFieldDefinition()
						.schema(new JSONSchema()
							.type(JSONSchema.TypeEnum.NUMBER)
							.addEnumItem(1d)
							.addEnumItem(1.5d)
							.addEnumItem(2d)
							._default(1.5d)
						)
						.addEnumLabelsItem("low")
						.addEnumLabelsItem("medium")
						.addEnumLabelsItem("high")
						.type(EnumerationType.USERFIELD_DEFINITION)
						.id("_number_enum_with_labels_and_default")
						.label("Labelled number selection with default"),
					new UserFieldDefinition()
						.schema(new JSONSchema()
							.type(JSONSchema.TypeEnum.NUMBER)
							.addEnumItem(1d)
							.addEnumItem(1.5d)
							.addEnumItem(2d)
							._const(1.5d)
						)
						.addEnumLabelsItem("low")
						.addEnumLabelsItem("medium")
						.addEnumLabelsItem("high")
						.type(EnumerationType.USERFIELD_DEFINITION)
						.id("_number_enum_with_labels_and_const")
						.label("Labelled number selection with const"),
					new UserFieldDefinition()
						.schema(new JSONSchema()
							.type(JSONSchema.TypeEnum.BOOLEAN)
							.addEnumItem(true)
							.addEnumItem(false)
						)
						.addEnumLabelsItem("ON")
						.addEnumLabelsItem("OFF")
						.type(EnumerationType.USERFIELD_DEFINITION)
						.id("_boolean_enum_with_labels")
						.label("Labelled boolean selection"),
					new UserFieldDefinition()
						.schema(new JSONSchema()
							.type(JSONSchema.TypeEnum.BOOLEAN)
							.addEnumItem(true)
							.addEnumItem(false)
							._default(false)
						)
						.addEnumLabelsItem("ON")
						.addEnumLabelsItem("OFF")
						.type(EnumerationType.USERFIELD_DEFINITION)
						.id("_boolean_enum_with_labels_and_default")
						.label("Labelled boolean selection with default"),
					new UserFieldDefinition()
						.schema(new JSONSchema()
							.type(JSONSchema.TypeEnum.BOOLEAN)
							.addEnumItem(true)
							.addEnumItem(false)
							._const(false)
						)
						.addEnumLabelsItem("ON")
						.addEnumLabelsItem("OFF")
						.type(EnumerationType.USERFIELD_DEFINITION)
						.id("_boolean_enum_with_labels_and_const")
						.label("Labelled boolean selection with const")
				))
				{
					userFieldDefinitions.put(userFieldDefinition.getId(), userFieldDefinition);
				}
			}
		}
		{
			// Constraints are built only for projects; each one limits which service codes may
			// combine with that project.
			EnumerationType enumeratorType = EnumerationType.PROJECT;
			EnumerationType serviceCodeType = EnumerationType.SERVICE_CODE;
			
			TreeMap<String, EnumeratorConstraints> projectConstraints = new TreeMap<>();
			dataStore.enumerationConstraints.put(enumeratorType, projectConstraints);
			{
				// Only projects "1" to "5" get constraints; for projects 6 to 10 the lookup in
				// projectConstraints returns null.
				for (int i = 1; i <= 5; i ++)
				{
					Map<String, CombinationConstraintEntry> combinationConstraints = new HashMap<>();
					Enumerator enumerator = dataStore.enumerations.get(enumeratorType).get(Integer.toString(i));
					{
						CombinationConstraintEntry.AllowEnum allow = CombinationConstraintEntry.AllowEnum.NONE;
						SparseIdArray except = new SparseIdArray();
						// The id array is passed to SparseIdArray as it is; its meaning is defined
						// by that class.
						except.add(new int[] {5, 10});
						// The combination entry is keyed by the service code type's string value,
						// not by the enum constant.
						combinationConstraints.put(serviceCodeType.getValue(), new CombinationConstraintEntry()
							.allow(allow)
							.except(except)
						);
					}
					EnumeratorConstraints enumeratorConstraints;
					{
						enumeratorConstraints = new EnumeratorConstraints()
							.enumeratorType(enumeratorType)
							.enumeratorId(Integer.toString(i))
							.combinationConstraints(combinationConstraints);
						// This one schema instance is registered before the blocks below, and they
						// extend it through getEntrySchema, so the registration must come first.
						JSONSchema schema = new JSONSchema();
						enumeratorConstraints.entrySchema(schema);
						if (enumerator instanceof ActivityType)
						{
							ActivityType activityType = (ActivityType)enumerator;
							if (ApiConstants.TEMPORAL_UNITS.contains(activityType.getUnit().getCode()) && activityType.getInputFormat() != InputFormat.SCALAR)
							{
								schema
									.type(JSONSchema.TypeEnum.OBJECT)
									.addRequiredItem("start")
									.addRequiredItem("end");
							}
							else
							{
								schema
									.type(JSONSchema.TypeEnum.OBJECT)
									.addRequiredItem("date")
									.addRequiredItem("quantity")
									.addRequiredItem("unit");
							}
						}
					}
					// The labelled break stops at the first matching work package, so each project
					// pins exactly one work package, or none if it owns none.
					checkForChildPlaceholder:
					{
						if (enumerator instanceof Project)
						{
							for (Enumerator childCandidate : dataStore.enumerations.get(EnumerationType.WORK_PACKAGE).values())
							{
								WorkPackage workPackage = (WorkPackage)childCandidate;
								// Work packages are visited in string key order; project "2" owns
								// ids 6 to 10, but "10" sorts before "6", so "10" becomes its
								// const value.
								if (workPackage.getProject().equals(enumerator.getId()))
								{
									enumeratorConstraints.getEntrySchema()
										.addRequiredItem("workPackage")
										.putPropertiesItem("workPackage",
											new JSONSchema()
												._const(workPackage.getId())
										);
									break checkForChildPlaceholder;
								}
							}
						}
					}
					{
						// Every user field definition becomes a property with an empty schema,
						// which places no limit on the value, under a "userFields" object.
						JSONSchema userFieldsPlaceholder = new JSONSchema();
						userFieldsPlaceholder.type(JSONSchema.TypeEnum.OBJECT);
						{
							// The index counts positions in sorted id order, so "_boolean" (index
							// 0) is required, "_boolean_enum" (index 1) is not, and
							// "_boolean_enum_with_const" (index 2) is.
							int assignmentIndex = 0;
							for (Enumerator userFieldDefinition : dataStore.enumerations.get(EnumerationType.USERFIELD_DEFINITION).values())
							{
								userFieldsPlaceholder.putPropertiesItem(userFieldDefinition.getId(), new JSONSchema());
								{
									// every second user field is required
									if (assignmentIndex % 2 == 0)
									{
										userFieldsPlaceholder.addRequiredItem(userFieldDefinition.getId());
									}
								}
								assignmentIndex ++;
							}
						}
						enumeratorConstraints.getEntrySchema()
							.putPropertiesItem("userFields", userFieldsPlaceholder);
						// The userFields object itself is required, in addition to the required
						// fields inside it.
						enumeratorConstraints.getEntrySchema()
							.addRequiredItem("userFields");
					}
					// Constraints are keyed by the same string id as the project, so lookups by
					// project id find them.
					projectConstraints.put(enumeratorConstraints.getEnumeratorId(), enumeratorConstraints);
				}
			}		
		}
	}
	/**
	 * Stores five generated activities, each with a different status; the master data must already
	 * be in the store.
	 */
	public static void populateWithTestEntries(DataStore dataStore) throws Exception
	{
		// The update operation writes the replacement record unchanged, ignoring any current
		// record, and genKey returns a fresh random UUID string on each call.
		DataStore.UpdateOperation<DataStore, String, Entry> setEntryState = new DataStore.UpdateOperation<DataStore, String, Entry>()
		{
			@Override
			public String genKey()
			{
				return UUID.randomUUID().toString();
			}
			@Override
			public Class<Entry> getValueType()
			{
				return Entry.class;
			}
			@Override
			public Entry filterRecord(final DataStore dataStore, final String key, final Entry current, final Entry replacement)
			{
				return replacement;
			}
		};
		{
			// createValidActivity sets status DRAFT; setting it again here keeps the five blocks
			// uniform, each one overriding the status before storing.
			Entry entry = createValidActivity(dataStore);
			entry.setStatus(EntryStatus.DRAFT);
			// The key is the entry's own random UUID, so the five entries never overwrite each
			// other.
			dataStore.replace(dataStore, "entry", entry.getId(), entry, setEntryState);
		}
		{
			Entry entry = createValidActivity(dataStore);
			entry.setStatus(EntryStatus.SYNCHRONIZING);
			dataStore.replace(dataStore, "entry", entry.getId(), entry, setEntryState);
		}
		{
			Entry entry = createValidActivity(dataStore);
			entry.setStatus(EntryStatus.PROCESSING);
			dataStore.replace(dataStore, "entry", entry.getId(), entry, setEntryState);
		}
		{
			Entry entry = createValidActivity(dataStore);
			entry.setStatus(EntryStatus.PROCESSED);
			dataStore.replace(dataStore, "entry", entry.getId(), entry, setEntryState);
		}
		{
			Entry entry = createValidActivity(dataStore);
			entry.setStatus(EntryStatus.FAILED);
			dataStore.replace(dataStore, "entry", entry.getId(), entry, setEntryState);
		}
	}
	/**
	 * Builds an activity with the first project, work package and service code that
	 * ApiUtils.assignmentAllowed accepts, then fills every user field its schemas reference;
	 * nothing is stored.
	 */
	public static Activity createValidActivity(DataStore dataStore) throws IOException
	{
		final Date now = new Date();
		Location location = new Location()
			.name("Sampletown")
			.latitude(new BigDecimal("47.100000"))
			.longitude(new BigDecimal("9.300000"));
		location.address(new Address()
			.street("Sample Street")
			.houseNumber("1")
			.city("Sampletown SG")
			.state("SG")
			.country("Switzerland")
			.countryCode("CH")
		);
		EntryType entryType = EntryType.ACTIVITY;
		Project project = null;
		WorkPackage workPackage = null;
		ActivityType activityType = null;
		// The environment collects the chosen enumerators so that later candidates are checked
		// against the combination constraints of the earlier ones.
		ArrayList<Enumerator> partialEnvironment = new ArrayList<>();
		{
			// Projects are tried in string key order, starting with "1", and the first one
			// accepted wins.
			for (Enumerator candidate : dataStore.enumerations.get(EnumerationType.PROJECT).values())
			{
				if (ApiUtils.assignmentAllowed(entryType, partialEnvironment,
					dataStore.enumerationConstraints.get(candidate.getType()).get(candidate.getId())))
				{
					partialEnvironment.add(candidate);
					project = (Project)candidate;
					break;
				}
			}
		}
		{
			// Without a project, no work package is chosen and the activity's work package stays
			// null.
			if (project != null)
			{
				// The constraint lookup yields null for work packages, since their constraint map
				// stays empty; the owner check below then keeps only packages of the chosen
				// project.
				for (Enumerator candidate : dataStore.enumerations.get(EnumerationType.WORK_PACKAGE).values())
				{
					if (ApiUtils.assignmentAllowed(entryType, partialEnvironment,
						dataStore.enumerationConstraints.get(candidate.getType()).get(candidate.getId())))
					{
						if (Objects.equals(((WorkPackage)candidate).getProject(), project.getId()))
						{
							partialEnvironment.add(candidate);
							workPackage = (WorkPackage)candidate;
							break;
						}
					}
				}
			}
		}
		{
			// The chosen service code is not added to the environment, as nothing is checked after
			// it.
			for (Enumerator candidate : dataStore.enumerations.get(EnumerationType.SERVICE_CODE).values())
			{
				if (ApiUtils.assignmentAllowed(entryType, partialEnvironment,
					dataStore.enumerationConstraints.get(candidate.getType()).get(candidate.getId())))
				{
					activityType = (ActivityType)candidate;
					break;
				}
			}
		}
		// One formatted string serves as date, creation date and modification date, so all three
		// are equal.
		String date = MockClikApi.DATE_TIME_FORMAT.format(now);
		// new BigDecimal(8.5) is exactly 8.5, because 8.5 has an exact binary double form; each of
		// project, work package and service code is left null when no candidate was accepted.
		Activity activity = new Activity()
			.date(date)
			.quantity(new BigDecimal(8.5))
			.location(location)
			.project(project != null ? project.getId() : null)
			.workPackage(workPackage != null ? workPackage.getId() : null)
			.activityType(activityType != null ? activityType.getId() : null)
			.comment("Test Entry " + date);
		activity
			.id(UUID.randomUUID().toString())
			.type(entryType)
			.status(EntryStatus.DRAFT)
			.creationDate(date)
			.modificationDate(date)
			.type(EntryType.ACTIVITY)
		;
		{
			ArrayList<JSONSchema> constraints = new ArrayList<>();
			// The callback lets ApiUtils read constraints and user field definitions straight from
			// this store; the chained get(type) relies on every type having a map.
			ApiUtils.ConstraintLoadCallback fn = new ApiUtils.ConstraintLoadCallback()
			{
				@Override
				public EnumeratorConstraints loadConstraints(EnumerationType type, String id)
				{
					return dataStore.enumerationConstraints.get(type).get(id);
				}
				@Override
				public UserFieldDefinition loadUserFieldDefinition(String id)
				{
					return (UserFieldDefinition)dataStore.enumerations.get(EnumerationType.USERFIELD_DEFINITION).get(id);
				}
			};
			// Collects into constraints the JSON schemas that ApiUtils derives from the activity's
			// assigned enumerators.
			ApiUtils.loadJsonSchemas(constraints, activity, fn);
			// The fixed seed makes the sequence of random draws the same on every call.
			Random random = new Random(1801237932L);
			HashSet<String> idSet = new HashSet<>();
			HashSet<String> definitionIdSet = new HashSet<>();	
			// The referenced user field ids and definition ids are gathered from the collected
			// schemas; the definition ids decide which values are generated below.
			ApiUtils.getUserFieldReferences(constraints, idSet, definitionIdSet);
			// A TreeMap keeps the generated user fields ordered by id.
			activity.userFields(new TreeMap<>());
			for (UserFieldDefinition userFieldDefinition : ApiUtils.loadUserFieldDefinitions(definitionIdSet, fn))
			{
				List<Object> enumValues = userFieldDefinition.getSchema().getEnum();
				Object value;
				switch (userFieldDefinition.getSchema().getType())
				{
				case BOOLEAN:
					value = random.nextBoolean();
					break;
				case NULL:
					value = null;
					break;
				case NUMBER:
					// For a selection, the first listed value is taken; otherwise uniform in [0, 1).
					value = enumValues != null ? enumValues.get(0) : random.nextDouble();
					break;
				case STRING:
					if (enumValues != null)
					{
						value = enumValues.get(0);
					}
					else
					{
						// nextInt(64) gives a length from 0 to 63, so an empty byte array and an
						// empty string are possible; in standard Base64, 10 random bytes become 16
						// characters.
						byte[] bytes = new byte[random.nextInt(64)];
						random.nextBytes(bytes);
						value = new String(Base64Coder.encode(bytes));
					}
					break;
				default:
					// Any schema type other than boolean, null, number and string stops generation
					// with an IllegalArgumentException.
					throw new IllegalArgumentException();				
				}
				// A const in the schema takes the place of the generated value.
				if (userFieldDefinition.getSchema().getConst() != null)
				{
					// For example, "_number_enum_with_const" first takes 1.0, the first enum
					// value, and is then set to its const 1.5.
					value = userFieldDefinition.getSchema().getConst();
				}
				// Each definition's id is the key, so every referenced definition yields exactly
				// one user field.
				activity.putUserFieldsItem(userFieldDefinition.getId(), value);
			}
		}
		return activity;
	}
}
