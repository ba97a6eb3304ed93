/*
 * Seeds an in-memory DataStore for a mock server with test master data and sample entries.
 * populateWithTestMasterData must run first. It fills dataStore.enumerations with projects, work
 * packages, allowances, service codes, expense and trip expense types, and user field definitions.
 * It also fills dataStore.enumerationConstraints, adding combination constraints and entry schemas
 * for the first five projects. createValidActivity reads both maps to pick the first project, work
 * package and service code that ApiUtils.assignmentAllowed accepts, and fills each referenced user
 * field with a value that fits its schema. populateWithTestEntries builds five such activities,
 * one per status, and writes them into the store.
 */
package ch.abacus.api.impl.clik.v2_1.mock_server_retrofit2.testdata;

import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Activity;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.ActivityType;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Address;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Allowance;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.CombinationConstraintEntry;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Entry;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.EntryStatus;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.EntryType;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.EnumerationType;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Enumerator;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.EnumeratorConstraints;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.ExpenseType;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.InputFormat;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.JSONSchema;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Location;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Project;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.SparseIdArray;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.TripExpenseType;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Unit;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.UserFieldDefinition;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.WorkPackage;
import ch.abacus.api.impl.clik.v2_1.ApiConstants;
import ch.abacus.api.impl.clik.v2_1.client_retrofit2.util.ApiUtils;
import ch.abacus.api.impl.clik.v2_1.mock_server_retrofit2.MockClikApi;
import ch.abacus.api.impl.clik.v2_1.mock_server_retrofit2.datastore.DataStore;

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
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Holds only static helpers and no state; every method works on the DataStore passed in.
 */
public class Mandant {

  /**
   * Builds all master data from scratch. Maps for PROJECT, WORK_PACKAGE, ALLOWANCE, SERVICE_CODE,
   * EXPENSE_TYPE, TRIP_EXPENSE_TYPE, USERFIELD_DEFINITION and the PROJECT constraints are replaced
   * by fresh TreeMaps. It must run before createValidActivity, which looks up both maps by type
   * and id.
   */
  @SuppressWarnings("unchecked")
  public static void populateWithTestMasterData(DataStore dataStore) {

    // Six entries, the last one null. Each later loop over units makes one record per entry, so
    // the data also covers records with no unit.
    List<Unit> units = new ArrayList<Unit>();
    units.add(new Unit().code(Unit.CodeEnum.D).descriptiveName("Tage"));
    units.add(new Unit().code(Unit.CodeEnum.H).descriptiveName("Std."));
    units.add(new Unit().code(Unit.CodeEnum.MIN).descriptiveName("Min."));
    units.add(new Unit().code(Unit.CodeEnum.KM).descriptiveName("Kilometer"));
    units.add(new Unit().code(Unit.CodeEnum._1).descriptiveName("Stück"));
    units.add(null);

    // Every enumeration type gets an empty map in both stores. Later lookups such as
    // enumerationConstraints.get(type).get(id) then return null for a missing id instead of
    // throwing on a missing type map.
    for (EnumerationType et : EnumerationType.values()) {
      dataStore.enumerations.put(et, new TreeMap<String, Enumerator>());
      // initialize to empty so we can put without checking
      dataStore.enumerationConstraints.put(et, new TreeMap<String, EnumeratorConstraints>());
    }
    
    // projects & workpackages: 

    TreeMap<String, Enumerator> enumerators = new TreeMap<String, Enumerator>();
    // Replaces the empty map the loop above put for this type.
    dataStore.enumerations.put(EnumerationType.PROJECT, enumerators);
    TreeMap<String, Enumerator> enumerators2 = new TreeMap<String, Enumerator>();
    dataStore.enumerations.put(EnumerationType.WORK_PACKAGE, enumerators2);

    // j runs across all projects so work-package ids stay unique. Project i gets ids 5(i-1)+1 to
    // 5i; for example, project 3 gets ids 11 to 15, labelled "workPackage 3/1" to "3/5".
    int j = 0;
    // 10 projects
    for (int i = 1; i <= 10; ++i) {
      Enumerator project = new Project().id(Integer.toString(i)).type(EnumerationType.PROJECT).label("project " + i);
      // String keys in a TreeMap sort lexicographically, so iteration goes "1", "10", "2", ...
      // "9". The first-match searches below and in createValidActivity depend on this order.
      enumerators.put(project.getId(), project);

      // 5 work packages per project:
      for (int k = 1; k <= 5; ++k) {
        Enumerator workPackage = new WorkPackage().project(project.getId()).id(Integer.toString(++j)).type(EnumerationType.WORK_PACKAGE)
            .label("workPackage " + project.getId() + "/" + k);
        enumerators2.put(workPackage.getId(), workPackage);
      }
    }

    // allowance types:

    TreeMap<String, Enumerator> enumerators3 = new TreeMap<String, Enumerator>();
    dataStore.enumerations.put(EnumerationType.ALLOWANCE, enumerators3);

    for (int i = 1; i <= 10; ++i) {
      Enumerator allowance = new Allowance().id(Integer.toString(i)).type(EnumerationType.ALLOWANCE).label("allowance " + i);
      enumerators3.put(allowance.getId(), allowance);
    }

    // service code:

    final TreeMap<String, Enumerator> enumerators4 = new TreeMap<String, Enumerator>();
    dataStore.enumerations.put(EnumerationType.SERVICE_CODE, enumerators4);
    // sc is shared by the three activity loops, so ids run on. The first loop uses ids 1 to 6, one
    // per units entry, including the null unit.
    int sc = 0;

    // activities without input format, for all units
    for (Unit u : units) {
      Enumerator activity = new ActivityType().unit(u).inputFormat(null).id(Integer.toString(++sc)).type(EnumerationType.SERVICE_CODE).label("activity " + sc);
      enumerators4.put(activity.getId(), activity);
    }

    // activities with ranges
    for (Unit u : units) {
      // For the null unit the condition is false, so a range activity is created for it as well as
      // for each temporal unit. Only non-null, non-temporal units are skipped.
      if (u != null && !ApiConstants.TEMPORAL_UNITS.contains(u.getCode()))
        continue;
      Enumerator activity = new ActivityType().unit(u).inputFormat(InputFormat.RANGE).id(Integer.toString(++sc)).type(EnumerationType.SERVICE_CODE).label("activity " + sc);
      enumerators4.put(activity.getId(), activity);
    }

    // Scalar activities for all six entries, numbered after the range activities.
    for (Unit u : units) {
      Enumerator activity = new ActivityType().unit(u).inputFormat(InputFormat.SCALAR).id(Integer.toString(++sc)).type(EnumerationType.SERVICE_CODE).label("activity " + sc);
      enumerators4.put(activity.getId(), activity);
    }

    // expense types:

    TreeMap<String, Enumerator> enumerators5 = new TreeMap<String, Enumerator>();
    dataStore.enumerations.put(EnumerationType.EXPENSE_TYPE, enumerators5);
    // et runs on into the currency loop. Unit-based expense types get ids 1 to 6, and the
    // currencies CHF, EUR, USD and CAD get 7 to 10.
    int et = 0;

    for (Unit u : units) {
      Enumerator expenseType = new ExpenseType().unit(u).id(Integer.toString(++et)).type(EnumerationType.EXPENSE_TYPE).label("expense " + et);
      enumerators5.put(expenseType.getId(), expenseType);
    }

    // currencies:

    for (String iso4217 : Arrays.asList("CHF", "EUR", "USD", "CAD")) {
      Currency cur = Currency.getInstance(iso4217);
      // A currency is modelled as a count unit (_1). Its descriptive name is the currency's
      // display name in the default locale followed by the code in brackets, such as "(CHF)".
      Enumerator expenseType = new ExpenseType().unit(new Unit().code(Unit.CodeEnum._1).descriptiveName(cur.getDisplayName() + " (" + cur.getCurrencyCode() + ")"))
          .id(Integer.toString(++et)).type(EnumerationType.EXPENSE_TYPE).label("expense " + et);
      enumerators5.put(expenseType.getId(), expenseType);
    }

    // trip expense types:

    TreeMap<String, Enumerator> enumerators6 = new TreeMap<String, Enumerator>();
    dataStore.enumerations.put(EnumerationType.TRIP_EXPENSE_TYPE, enumerators6);
    // Same numbering as expense types: ids 1 to 6 from units, 7 to 10 from currencies.
    int te = 0;

    for (Unit u : units) {
      Enumerator expenseType = new TripExpenseType().unit(u).id(Integer.toString(++te)).type(EnumerationType.TRIP_EXPENSE_TYPE).label("trip expense " + te);
      enumerators6.put(expenseType.getId(), expenseType);
    }

    // currencies:

    for (String iso4217 : Arrays.asList("CHF", "EUR", "USD", "CAD")) {
      Currency cur = Currency.getInstance(iso4217);
      Enumerator expenseType = new TripExpenseType().unit(new Unit().code(Unit.CodeEnum._1).descriptiveName(cur.getDisplayName() + " (" + cur.getCurrencyCode() + ")"))
          .id(Integer.toString(++te)).type(EnumerationType.TRIP_EXPENSE_TYPE).label("trip expense " + te);
      enumerators6.put(expenseType.getId(), expenseType);
    }

    // user field definitions:

    TreeMap<String, Enumerator> enumerators7 = new TreeMap<String, Enumerator>();
    dataStore.enumerations.put(EnumerationType.USERFIELD_DEFINITION, enumerators7);

    // 27 definitions in nine groups of three: plain, with _default and with _const. The groups
    // cover string, number and boolean, each as a free value, an enum, and an enum with labels.
    // Labels are set on the definition, not in the schema, one per enum item in the same order.
    Enumerator[] userFieldDefinitions = new Enumerator[] {

        // simple types without constraints:
        new UserFieldDefinition().schema(new JSONSchema().type(JSONSchema.TypeEnum.STRING)).type(EnumerationType.USERFIELD_DEFINITION).id("_string").label("String"),
        new UserFieldDefinition().schema(new JSONSchema().type(JSONSchema.TypeEnum.STRING)._default("default string")).type(EnumerationType.USERFIELD_DEFINITION).id("_string_with_default")
            .label("String with default"),
        new UserFieldDefinition().schema(new JSONSchema().type(JSONSchema.TypeEnum.STRING)._const("const string")).type(EnumerationType.USERFIELD_DEFINITION).id("_string_with_const")
            .label("String with const"),
        // ---
        new UserFieldDefinition().schema(new JSONSchema().type(JSONSchema.TypeEnum.NUMBER)).type(EnumerationType.USERFIELD_DEFINITION).id("_number").label("Number"),
        new UserFieldDefinition().schema(new JSONSchema().type(JSONSchema.TypeEnum.NUMBER)._default(42d)).type(EnumerationType.USERFIELD_DEFINITION).id("_number_with_default").label("Number with default"),
        new UserFieldDefinition().schema(new JSONSchema().type(JSONSchema.TypeEnum.NUMBER)._const(42d)).type(EnumerationType.USERFIELD_DEFINITION).id("_number_with_const").label("Number with const"),
        // ---
        new UserFieldDefinition().schema(new JSONSchema().type(JSONSchema.TypeEnum.BOOLEAN)).type(EnumerationType.USERFIELD_DEFINITION).id("_boolean").label("Boolean"),
        new UserFieldDefinition().schema(new JSONSchema().type(JSONSchema.TypeEnum.BOOLEAN)._default(true)).type(EnumerationType.USERFIELD_DEFINITION).id("_boolean_with_default").label("Boolean with default"),
        new UserFieldDefinition().schema(new JSONSchema().type(JSONSchema.TypeEnum.BOOLEAN)._const(true)).type(EnumerationType.USERFIELD_DEFINITION).id("_boolean_with_const").label("Boolean with const"),
        // ---
        new UserFieldDefinition().schema(new JSONSchema().type(JSONSchema.TypeEnum.STRING).addEnumItem("value1").addEnumItem("value2").addEnumItem("value3")).type(EnumerationType.USERFIELD_DEFINITION).id("_string_enum").label("String Selection"),
        new UserFieldDefinition().schema(new JSONSchema().type(JSONSchema.TypeEnum.STRING).addEnumItem("value1").addEnumItem("value2").addEnumItem("value3")._default("value2")).type(EnumerationType.USERFIELD_DEFINITION).id("_string_enum_with_default").label("String selection with default"),
        new UserFieldDefinition().schema(new JSONSchema().type(JSONSchema.TypeEnum.STRING).addEnumItem("value1").addEnumItem("value2").addEnumItem("value3")._const("value2")).type(EnumerationType.USERFIELD_DEFINITION).id("_string_enum_with_const").label("String selection with const"),
        // ---
        new UserFieldDefinition().schema(new JSONSchema().type(JSONSchema.TypeEnum.NUMBER).addEnumItem(1d).addEnumItem(1.5d).addEnumItem(2d)).type(EnumerationType.USERFIELD_DEFINITION).id("_number_enum").label("Number Selection"),
        new UserFieldDefinition().schema(new JSONSchema().type(JSONSchema.TypeEnum.NUMBER).addEnumItem(1d).addEnumItem(1.5d).addEnumItem(2d)._default(1.5D)).type(EnumerationType.USERFIELD_DEFINITION).id("_number_enum_with_default").label("Number selection with default"),
        new UserFieldDefinition().schema(new JSONSchema().type(JSONSchema.TypeEnum.NUMBER).addEnumItem(1d).addEnumItem(1.5d).addEnumItem(2d)._const(1.5D)).type(EnumerationType.USERFIELD_DEFINITION).id("_number_enum_with_const").label("Number selection with const"),
        // ---
        new UserFieldDefinition().schema(new JSONSchema().type(JSONSchema.TypeEnum.BOOLEAN).addEnumItem(true).addEnumItem(false)).type(EnumerationType.USERFIELD_DEFINITION).id("_boolean_enum").label("Boolean Selection"),
        new UserFieldDefinition().schema(new JSONSchema().type(JSONSchema.TypeEnum.BOOLEAN).addEnumItem(true).addEnumItem(false)._default(false)).type(EnumerationType.USERFIELD_DEFINITION).id("_boolean_enum_with_default").label("Boolean selection with default"),
        new UserFieldDefinition().schema(new JSONSchema().type(JSONSchema.TypeEnum.BOOLEAN).addEnumItem(true).addEnumItem(false)._const(false)).type(EnumerationType.USERFIELD_DEFINITION).id("_boolean_enum_with_const").label("Boolean selection with const"),
        // ---
        new UserFieldDefinition().schema(new JSONSchema().type(JSONSchema.TypeEnum.STRING).addEnumItem("value1").addEnumItem("value2").addEnumItem("value3")).addEnumLabelsItem("foo").addEnumLabelsItem("bar").addEnumLabelsItem("baz").type(EnumerationType.USERFIELD_DEFINITION).id("_string_enum_with_labels").label("Labelled String Selection"),
        new UserFieldDefinition().schema(new JSONSchema().type(JSONSchema.TypeEnum.STRING).addEnumItem("value1").addEnumItem("value2").addEnumItem("value3")._default("value2")).addEnumLabelsItem("foo").addEnumLabelsItem("bar").addEnumLabelsItem("baz").type(EnumerationType.USERFIELD_DEFINITION).id("_string_enum_with_labels_and_default").label("Labelled string selection with default"),
        new UserFieldDefinition().schema(new JSONSchema().type(JSONSchema.TypeEnum.STRING).addEnumItem("value1").addEnumItem("value2").addEnumItem("value3")._const("value2")).addEnumLabelsItem("foo").addEnumLabelsItem("bar").addEnumLabelsItem("baz").type(EnumerationType.USERFIELD_DEFINITION).id("_string_enum_with_labels_and_const").label("Labelled string selection with const"),
        // ---
        new UserFieldDefinition().schema(new JSONSchema().type(JSONSchema.TypeEnum.NUMBER).addEnumItem(1d).addEnumItem(1.5d).addEnumItem(2d)).addEnumLabelsItem("low").addEnumLabelsItem("medium").addEnumLabelsItem("high").type(EnumerationType.USERFIELD_DEFINITION).id("_number_enum_with_labels").label("Labelled Number Selection"),
        new UserFieldDefinition().schema(new JSONSchema().type(JSONSchema.TypeEnum.NUMBER).addEnumItem(1d).addEnumItem(1.5d).addEnumItem(2d)._default(1.5D)).addEnumLabelsItem("low").addEnumLabelsItem("medium").addEnumLabelsItem("high").type(EnumerationType.USERFIELD_DEFINITION).id("_number_enum_with_labels_and_default").label("Labelled number selection with default"),
        new UserFieldDefinition().schema(new JSONSchema().type(JSONSchema.TypeEnum.NUMBER).addEnumItem(1d).addEnumItem(1.5d).addEnumItem(2d)._const(1.5D)).addEnumLabelsItem("low").addEnumLabelsItem("medium").addEnumLabelsItem("high").type(EnumerationType.USERFIELD_DEFINITION).id("_number_enum_with_labels_and_const").label("Labelled number selection with const"),
        // ---
        new UserFieldDefinition().schema(new JSONSchema().type(JSONSchema.TypeEnum.BOOLEAN).addEnumItem(true).addEnumItem(false)).addEnumLabelsItem("ON").addEnumLabelsItem("OFF").type(EnumerationType.USERFIELD_DEFINITION).id("_boolean_enum_with_labels").label("Labelled boolean selection"),
        new UserFieldDefinition().schema(new JSONSchema().type(JSONSchema.TypeEnum.BOOLEAN).addEnumItem(true).addEnumItem(false)._default(false)).addEnumLabelsItem("ON").addEnumLabelsItem("OFF").type(EnumerationType.USERFIELD_DEFINITION).id("_boolean_enum_with_labels_and_default").label("Labelled boolean selection with default"),
        new UserFieldDefinition().schema(new JSONSchema().type(JSONSchema.TypeEnum.BOOLEAN).addEnumItem(true).addEnumItem(false)._const(false)).addEnumLabelsItem("ON").addEnumLabelsItem("OFF").type(EnumerationType.USERFIELD_DEFINITION).id("_boolean_enum_with_labels_and_const").label("Labelled boolean selection with const"),
    };

    // Stored by id, so later iteration follows lexicographic id order, not array order. That order
    // decides which fields become required below.
    for (Enumerator it : Arrays.asList(userFieldDefinitions)) {
      enumerators7.put(it.getId(), it);
    }

    // constraints:
    // project -> service code:
    final EnumerationType forType = EnumerationType.PROJECT;
    // Constraints are only built for PROJECT enumerators. onType's value is the key inside each
    // project's combinationConstraints map.
    final EnumerationType onType = EnumerationType.SERVICE_CODE;

    TreeMap<String, EnumeratorConstraints> enumeratorConstraints = new TreeMap<String, EnumeratorConstraints>();
    // Replaces the empty PROJECT map. Projects 6 to 10 get no entry here, so their constraint
    // lookups return null.
    dataStore.enumerationConstraints.put(forType, enumeratorConstraints);

    // for projects 1-5, allow only service codes 5-10:
    for (int i = 1; i <= 5; ++i) {

      Map<String, CombinationConstraintEntry> combinationConstraints = new HashMap<String, CombinationConstraintEntry>();

      Enumerator entry = dataStore.enumerations.get(forType).get(Integer.toString(i));
      // allow is NONE, and the except list holds the int pair {5, 10}. What that pair admits is
      // decided by SparseIdArray and ApiUtils.assignmentAllowed.
      CombinationConstraintEntry.AllowEnum allow = CombinationConstraintEntry.AllowEnum.NONE;
      SparseIdArray except = new SparseIdArray();
      except.add(new int[] {5, 10});

      combinationConstraints.put(onType.getValue(), new CombinationConstraintEntry().allow(allow).except(except));

      EnumeratorConstraints constraints = new EnumeratorConstraints().enumeratorType(forType).enumeratorId(Integer.toString(i)).combinationConstraints(combinationConstraints);
      JSONSchema entrySchema = new JSONSchema();
      constraints.entrySchema(entrySchema);
      if (entry instanceof ActivityType) {
        ActivityType at = (ActivityType) entry;
        if (ApiConstants.TEMPORAL_UNITS.contains(at.getUnit().getCode()) && at.getInputFormat() != InputFormat.SCALAR) {
          entrySchema.type(JSONSchema.TypeEnum.OBJECT).addRequiredItem("start").addRequiredItem("end");
        } else {
          entrySchema.type(JSONSchema.TypeEnum.OBJECT).addRequiredItem("date").addRequiredItem("quantity").addRequiredItem("unit");
        }
      }
      // Pins a required workPackage to the first of this project's work packages in lexicographic
      // order. Project 1 (ids 1 to 5) gets "1". Project 2 (ids 6 to 10) gets "10", because "10"
      // sorts before "6". Projects 3, 4 and 5 get "11", "16" and "21". The break keeps only one.
      if (entry instanceof Project) {
        for (Enumerator wp : dataStore.enumerations.get(EnumerationType.WORK_PACKAGE).values()) {
          if (!((WorkPackage) wp).getProject().equals(entry.getId()))
            continue;
          entrySchema.addRequiredItem("workPackage").putPropertiesItem("workPackage", new JSONSchema()._const(wp.getId()));
          break;
        }
      }
      // add dummy user-field requirements for every user field with index%2 == 0
      JSONSchema userFields = new JSONSchema().type(JSONSchema.TypeEnum.OBJECT);
      {
        // index counts in id order over the 27 definitions. Even positions are required, which
        // makes 14 required and 13 optional. All 27 appear as properties with empty schemas.
        int index = 0;
        for (Enumerator it : dataStore.enumerations.get(EnumerationType.USERFIELD_DEFINITION).values()) {
          userFields.putPropertiesItem(it.getId(), new JSONSchema());
          if (index++ % 2 == 0) {
            userFields.addRequiredItem(it.getId());
          }
        }
      }
      // The entry schema requires a userFields object whose own schema names the fields above.
      entrySchema.putPropertiesItem("userFields", userFields);
      entrySchema.addRequiredItem("userFields");

      // Stored under the project id string, "1" to "5".
      enumeratorConstraints.put(constraints.getEnumeratorId(), constraints);
    }

  }

  /**
   * Writes five sample activities, one each for DRAFT, SYNCHRONIZING, PROCESSING, PROCESSED and
   * FAILED. Master data must already be loaded because createValidActivity reads it.
   */
  public static void populateWithTestEntries(final DataStore dataStore) throws Exception {

    // add entries in various states:

    DataStore.UpdateOperation<DataStore, String, Entry> op = new DataStore.UpdateOperation<DataStore, String, Entry>() {

      // Each generated key is a fresh random UUID string.
      @Override
      public String genKey() {
        return UUID.randomUUID().toString();
      }

      @Override
      public Class<Entry> getValueType() {
        return Entry.class;
      }

      // Returns the proposed record unchanged, so the stored value is exactly the entry passed to
      // replace.
      @Override
      public Entry filterRecord(DataStore ds, String key, Entry current, Entry proposed) {
        return proposed;
      }
    };

    {
      // Each block builds a new activity with its own random UUID id, so the five records get
      // distinct keys. The status set here overrides the DRAFT set by createValidActivity.
      Entry entry = createValidActivity(dataStore);
      entry.setStatus(EntryStatus.DRAFT);
      // The entry's own id is the key under the "entry" name.
      dataStore.replace(dataStore, "entry", entry.getId(), entry, op);
    }

    {
      Entry entry = createValidActivity(dataStore);
      entry.setStatus(EntryStatus.SYNCHRONIZING);
      dataStore.replace(dataStore, "entry", entry.getId(), entry, op);
    }

    {
      Entry entry = createValidActivity(dataStore);
      entry.setStatus(EntryStatus.PROCESSING);
      dataStore.replace(dataStore, "entry", entry.getId(), entry, op);
    }

    {
      Entry entry = createValidActivity(dataStore);
      entry.setStatus(EntryStatus.PROCESSED);
      dataStore.replace(dataStore, "entry", entry.getId(), entry, op);
    }

    {
      Entry entry = createValidActivity(dataStore);
      entry.setStatus(EntryStatus.FAILED);
      dataStore.replace(dataStore, "entry", entry.getId(), entry, op);
    }

  }

  /**
   * @return a valid activity that conforms to all constraints given in {@code dataStore}
   * @throws IOException
   */
  public static Activity createValidActivity(DataStore dataStore) throws IOException {

    // The one timestamp is reused for date, creation and modification dates and the comment. Each
    // call makes a new Random with the same seed, so when the same definitions load in the same
    // order, every call generates the same user field values.
    Date date = new Date();
    // for testing, use deterministic seed
    Random rnd = new Random(1801237932l);

    Location location = new Location();
    location.name("Sampletown").latitude(new BigDecimal("46.000000")).longitude(new BigDecimal("8.000000"));
    Address address = new Address().street("Examplestrasse").houseNumber("1").city("Sampletown SG").state("SG").country("Switzerland").countryCode("CH");
    location.address(address);

    // find a valid assignment:

    EntryType entryType = EntryType.ACTIVITY;

    // Picks accumulate in the order project, work package, service code. Each assignmentAllowed
    // check sees earlier picks, so later choices are tested against the constraints already
    // collected.
    List<Enumerator> assignments = new ArrayList<Enumerator>();
    Project project = null;
    {
      for (Enumerator it : dataStore.enumerations.get(EnumerationType.PROJECT).values()) {
        // The constraint lookup yields null for projects 6 to 10 and for every work package and
        // service code, since only projects 1 to 5 have entries. The first project tried is "1".
        if (!ApiUtils.assignmentAllowed(entryType, assignments, dataStore.enumerationConstraints.get(it.getType()).get(it.getId()))) {
          continue;
        }
        assignments.add(it);
        project = (Project) it;
        break;
      }
    }
    // Searched only when a project was found. Otherwise it stays null and the activity's
    // workPackage is null.
    WorkPackage workPackage = null;
    {
      if (project != null) {
        for (Enumerator it : dataStore.enumerations.get(EnumerationType.WORK_PACKAGE).values()) {
          if (!ApiUtils.assignmentAllowed(entryType, assignments, dataStore.enumerationConstraints.get(it.getType()).get(it.getId()))) {
            continue;
          }
          // as this is a test service - we don't care about correct hierarchical nesting, but for realistic test data we at least enforce the tree-structure
          if (!Objects.equals(((WorkPackage) it).getProject(), project.getId())) {
            continue;
          }
          assignments.add(it);
          workPackage = (WorkPackage) it;
          break;
        }
      }
    }
    ActivityType serviceCode = null;
    {
      // Checked against the assignments so far, including the chosen project and its combination
      // constraint on SERVICE_CODE. Candidates are tried in the order "1", "10", "11", and so on.
      for (Enumerator it : dataStore.enumerations.get(EnumerationType.SERVICE_CODE).values()) {
        if (!ApiUtils.assignmentAllowed(entryType, assignments, dataStore.enumerationConstraints.get(it.getType()).get(it.getId()))) {
          continue;
        }
        assignments.add(it);
        serviceCode = (ActivityType) it;
        break;
      }
    }

    // Formatted once so the date, timestamps and comment all carry the same text.
    String dateStr = MockClikApi.DATE_TIME_FORMAT.format(date);
    // new BigDecimal(8.5d) is exact, because 8.5 has an exact binary form. Each unassigned
    // project, work package or service code becomes a null id.
    Activity activity = new Activity().date(dateStr).quantity(new BigDecimal(8.5d)).location(location).project(project != null ? project.getId() : null)
        .workPackage(workPackage != null ? workPackage.getId() : null).activityType(serviceCode != null ? serviceCode.getId() : null).comment("Test Entry " + dateStr);
    activity.id(UUID.randomUUID().toString()).type(EntryType.ACTIVITY).status(EntryStatus.DRAFT).creationDate(dateStr).modificationDate(dateStr).type(EntryType.ACTIVITY);

    // Filled by ApiUtils.loadJsonSchemas from the constraints of the enumerators this activity
    // references, read through the callback.
    List<JSONSchema> schemas = new ArrayList<JSONSchema>();

    // Gives ApiUtils access to the store. loadConstraints returns null when no constraint entry
    // exists. loadUserFieldDefinition casts, which works because the USERFIELD_DEFINITION map
    // holds only UserFieldDefinition objects.
    ApiUtils.ConstraintLoadCallback callback = new ApiUtils.ConstraintLoadCallback() {

      @Override
      public EnumeratorConstraints loadConstraints(EnumerationType type, String id) {
        return dataStore.enumerationConstraints.get(type).get(id);
      }

      @Override
      public UserFieldDefinition loadUserFieldDefinition(String id) {
        return (UserFieldDefinition) dataStore.enumerations.get(EnumerationType.USERFIELD_DEFINITION).get(id);
      }
    };

    ApiUtils.loadJsonSchemas(schemas, activity, callback);

    Set<String> schemaStoreIds = new HashSet<>();
    Set<String> userFieldRefs = new HashSet<>();
    // Collects the user field ids referenced across the loaded schemas into userFieldRefs.
    ApiUtils.getUserFieldReferences(schemas, schemaStoreIds, userFieldRefs);

    // create conforming, null-free userfields:
    activity.userFields(new TreeMap<String, Object>());
    // Gives every referenced definition one value, chosen from its schema type, then overridden by
    // const if set.
    for (UserFieldDefinition it : ApiUtils.loadUserFieldDefinitions(userFieldRefs, callback)) {

      Object value = null;

      // null when the schema lists no enum items.
      List<Object> enumeratedValues = it.getSchema().getEnum();

      switch (it.getSchema().getType()) {
      // ARRAY, OBJECT and any other unhandled type throw, failing the whole call. None of the
      // definitions built above uses them.
      case ARRAY:
        throw new IllegalArgumentException();
      case BOOLEAN:
        // The boolean enums above list both true and false, so a random boolean always fits them.
        value = rnd.nextBoolean();
        break;
      case NUMBER:
        // Enumerated numbers take the first item, for example 1.0 for _number_enum. Free numbers
        // use nextDouble, in the range 0 inclusive to 1 exclusive.
        value = enumeratedValues != null ? enumeratedValues.get(0) : rnd.nextDouble();
        break;
      case NULL:
        value = null;
        break;
      case OBJECT:
        throw new IllegalArgumentException();
      case STRING:
        if (enumeratedValues != null) {
          // pick first element of eligible values:
          value = enumeratedValues.get(0);
        } else {
          // nextInt(64) gives 0 to 63 bytes. Base64 turns n bytes into 4·ceil(n/3) characters: 10
          // bytes give 16 characters, and 0 bytes give an empty string.
          byte[] bytes = new byte[rnd.nextInt(64)];
          rnd.nextBytes(bytes);
          value = new String(Base64Coder.encode(bytes));
        }
        break;
      default:
        throw new IllegalArgumentException();
      }

      // const wins over the generated value. _number_with_const gets 42.0, and
      // _string_enum_with_const gets "value2" rather than the first item "value1". _default values
      // are never used.
      if (it.getSchema().getConst() != null) {
        value = it.getSchema().getConst();
      }

      // Keyed by definition id in the TreeMap set just before the loop, so the fields come out
      // sorted by id.
      activity.putUserFieldsItem(it.getId(), value);
    }

    // Returned with status DRAFT and not yet stored; callers decide whether to persist it.
    return activity;
  }

}
