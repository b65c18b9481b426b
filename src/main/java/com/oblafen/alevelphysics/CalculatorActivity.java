/*
 * Runs a physics equation calculator screen that swaps three fragments in one container: a list of
 * calculators, a value-entry form and a worked solution. Each calculator comes from a
 * comma-separated string in the "calculator_data" intent extra, which the nested Calculator class
 * parses into names, symbols, units and two equation templates with numbered placeholders. The
 * entry form writes each row into a String array and calls checkVariableValues after every edit.
 * Once exactly one entry is null, the response bar reads "Find ..." and tapping it opens the
 * solution fragment with that array. The activity and each fragment save their own state in a
 * Bundle, so recreation rebuilds the same screen.
 */
package com.oblafen.alevelphysics;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.oblafen.alevelphysics.handlers.CardHandler;
import com.oblafen.alevelphysics.handlers.MathHandler;

/**
 * Holds the state the nested fragments reach through getActivity(): the raw calculator strings,
 * the chosen Calculator and the value array last stored by checkVariableValues.
 */
public class CalculatorActivity extends AppCompatActivity {

    /**
     * 0 means no list row has been chosen. Otherwise it holds the list row + 1 (1 when only one
     * calculator exists).
     */
    int selectedCalculatorPosition = 0;

    /**
     * Both bar views are looked up in onCreate before any fragment is added, so
     * checkVariableValues and the back stack listener can style them.
     */
    private LinearLayout responseContainer;
    private TextView responseText;

    /**
     * One entry per calculator, in the format parsed by Calculator. Its length decides whether
     * onCreate shows the list or goes straight to the input form, and onBackPressed checks it too.
     */
    String[] calculatorDataArray;
    /**
     * Assigned only when exactly one entry is null, and by reference, so it is the same array
     * object the input fragment keeps editing. It stays null until first set, and null is what the
     * Bundle then stores.
     */
    String[] variableValues;
    /**
     * Not put in the Bundle; onCreate rebuilds it from calculatorDataArray and
     * selectedCalculatorPosition. Fragments fall back to it when their own field is null.
     */
    Calculator currentCalculator;

    /**
     * Restores or receives calculatorDataArray, wires the back stack listener that drives the
     * response bar and back button, and adds the first fragment only on a fresh start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator);

        if (savedInstanceState != null) { //restores the calculator state when the activity is recreated
            // Each null or zero check keeps a value already set; on a new instance these fields
            // hold their defaults, so each is read from the Bundle.
            if (calculatorDataArray == null) {
                calculatorDataArray = savedInstanceState.getStringArray("calculator_data");
            }

            if (selectedCalculatorPosition == 0) {
                selectedCalculatorPosition = savedInstanceState.getInt("selected_calculator_position");
            }

            // Position 0 means nothing was chosen, so no Calculator is built. A saved 3, for
            // example, rebuilds the Calculator from row 2.
            if (selectedCalculatorPosition > 0 && currentCalculator == null) {
                currentCalculator = new Calculator(calculatorDataArray[selectedCalculatorPosition - 1], this);
            }

            // Brings back the array last stored by checkVariableValues, which onSaveInstanceState
            // wrote under the same key.
            if (variableValues == null) {
                variableValues = savedInstanceState.getStringArray("variable_values");
            }

        } else {
            //receives calculatorDataArray from the launching intent
            calculatorDataArray = getIntent().getStringArrayExtra("calculator_data");
        }

        // Kept final so the anonymous listener below can use it.
        final FragmentManager fragmentManager = this.getSupportFragmentManager();
        responseText = findViewById(R.id.calculator_responsetext);
        responseContainer = findViewById(R.id.calculator_responsecontainer);

        // Resolved once because the listener resets the bar to these neutral colors on every back
        // stack change.
        final int black120Color = ContextCompat.getColor(this, R.color.black_120);
        final int black540Color = ContextCompat.getColor(this, R.color.black_540);

        //responds to changes in fragment back stack
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            // Fires after each back stack change, both when an entry is added and when one is
            // popped, so the bar text follows the fragment now on screen.
            @Override
            public void onBackStackChanged() {
                // Undoes the centred, highlighted "Find" style that checkVariableValues may have
                // set before choosing the new text.
                responseText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                responseContainer.setBackgroundColor(black120Color);
                responseText.setTextColor(black540Color);

                // Looked up by container id, so this is whichever fragment is on top after the
                // change.
                final Fragment fragment = fragmentManager.findFragmentById(R.id.calculator_fragmentcontainer);

                //sets the response text each time the user returns to the Calculator Activity
                if (fragment != null) {

                    // These tags are the ones passed to add or replace elsewhere in this class.
                    if (fragment.getTag().equals("calculator_list")) { //returning to fragment of type CalculatorListFragment
                        responseText.setText("Choose a calculator");

                    } else if (fragment.getTag().equals("calculator_inputvalues")) { //returning to fragment of type CalculatorInputValuesFragment
                        responseText.setText("Enter known values");
                    }

                    if (fragment.getTag().startsWith("calculator_solution")) {
                        // The prefix "calculator_solution_" is 20 characters long. For example,
                        // the tag "calculator_solution_mass" makes the bar read "Solution for
                        // mass".
                        responseText.setText("Solution for " + fragment.getTag().substring(20));
                    }
                }

                // The button appears only while something can be popped. In the single-calculator
                // case the input form itself is one entry, so the button shows, and pressing it
                // closes the activity.
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    findViewById(R.id.calculator_backbutton).setVisibility(View.VISIBLE);

                } else {
                    findViewById(R.id.calculator_backbutton).setVisibility(View.GONE);
                }
            }
        });

        if (fragmentManager.findFragmentById(R.id.calculator_fragmentcontainer) == null) { //so fragments wont get added again when the activity is being recreated after rotation
            if (calculatorDataArray.length > 1) { //if there is more than one calculator available then fragmentContainer will host a CalculatorListFragment
                this.getSupportFragmentManager().beginTransaction()
                        .add(R.id.calculator_fragmentcontainer, CalculatorListFragment.newInstance(calculatorDataArray), "calculator_list")
                        .commit();

            } else { //if there is only one calculator then fragmentContainer will host a CalculatorInputValuesFragment
                // The sole calculator is row 0, stored as 1 so the state restore in onCreate
                // rebuilds the Calculator from it.
                currentCalculator = new Calculator(calculatorDataArray[0], this);
                selectedCalculatorPosition = 1;

                // Added to the back stack even though it is the first fragment. onBackPressed
                // relies on that count of 1 to finish the activity rather than popping to an empty
                // container.
                this.getSupportFragmentManager().beginTransaction()
                        .add(R.id.calculator_fragmentcontainer, CalculatorInputValuesFragment.newInstance(currentCalculator), "calculator_inputvalues")
                        .addToBackStack("calculator_inputvalues")
                        .commit();
            }
        }

    }

    /**
     * Counts null entries, remembering the index of the last one, and styles the bar one of three
     * ways. Exactly one null gives a centred white "Find <variable>" on the primary color and
     * stores the array. No nulls gives red error text. Two or more nulls give the neutral prompt.
     * For example, ["2", null, "5"] gives nulls = 1 and indexOfNull = 1, so the bar names variable
     * 1 in lowercase.
     */
    public void checkVariableValues(String[] variableValues) {
        int nulls = 0;
        int indexOfNull = 0;

        for (int i = 0; i < variableValues.length; i++) {
            if (variableValues[i] == null) {
                nulls++;
                indexOfNull = i;
            }
        }

        if (nulls == 1) {
            responseText.setGravity(Gravity.CENTER);
            responseText.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            // The text must start with "Find " because onButtonClick tests that prefix and cuts
            // its 5 characters to get the variable name for the fragment tag.
            responseText.setText("Find " + currentCalculator.getVariable(indexOfNull).toLowerCase());
            responseContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.primary));
            // Kept by reference, not copied; the solution fragment receives this same array when
            // the bar is tapped.
            this.variableValues = variableValues;

        } else if (nulls == 0) {
            responseText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            responseText.setTextColor(ContextCompat.getColor(this, R.color.red_error));
            responseText.setText("Leave unknown values empty");
            responseContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.black_120));

        } else {
            responseText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            responseText.setTextColor(ContextCompat.getColor(this, R.color.black_540));
            responseText.setText("Enter known values");
            responseContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.black_120));
        }
    }

    //called from inside the CalculatorListFragment fragment when user selects calculator row
    public void switchToCalculatorFragment(int position) {
        // The ListView row index matches the calculatorDataArray index because the titles are
        // built in the same order.
        this.currentCalculator = new Calculator(calculatorDataArray[position], this);

        // Stored one higher so that 0 keeps meaning "none chosen" for the restore in onCreate.
        selectedCalculatorPosition = position + 1;

        // Replacing the list and adding to the back stack lets back return to the list, since the
        // list itself was added without a back stack entry.
        this.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fade_in_delayed, R.anim.fade_slide_out_to_bottom)
                .replace(R.id.calculator_fragmentcontainer, CalculatorInputValuesFragment.newInstance(currentCalculator), "calculator_inputvalues")
                .addToBackStack("calculator_inputvalues")
                .commit();
    }

    //titles for each calculator rows in the CalculatorListFragment ListView
    public String[] getTitles() {
        // Takes the text before the first ", " of each entry; the limit of 2 stops the split after
        // the title. The list fragment uses this when it has neither newInstance titles nor saved
        // ones.
        String[] titles = new String[calculatorDataArray.length];

        for (int i = 0; i < calculatorDataArray.length; i++) {
            String[] calculatorSplit = calculatorDataArray[i].split(", ", 2);
            titles[i] = calculatorSplit[0];
        }

        return titles;
    }

    public Calculator getCurrentCalculator() {
        return currentCalculator;
    }


    //==========================================================================================//
    //================================ EVENT LISTENER/HANDLER METHODS  =========================//
    //==========================================================================================//

    //set as onClick which applies to any view in the Calculator Activity
    public void onButtonClick(View view) {
        // The layout routes clicks here by view id; any other id falls through and does nothing.
        switch (view.getId()) {
            case R.id.calculator_cancelbutton:
                this.finish();
                // Called after finish() so it replaces the default exit animation.
                this.overridePendingTransition(R.anim.nullanim, R.anim.fade_out); //overrides default back transition
                break;

            case R.id.calculator_backbutton:
                // Going through onBackPressed lets the on-screen button share the
                // single-calculator finish rule and the fade.
                this.onBackPressed();
                break;

            case R.id.calculator_responsetext:
                TextView calculatorTextView = (TextView) view;
                String calculatorText = calculatorTextView.getText().toString();

                // Only the "Find ..." text from checkVariableValues opens a solution; tapping the
                // bar while it shows a prompt or error does nothing.
                if (calculatorText.startsWith("Find")) {
                    // substring(5) drops "Find " and leaves the lowercased variable name. For
                    // example, "Find mass" gives the tag and back stack name
                    // "calculator_solution_mass", which the back stack listener turns into
                    // "Solution for mass".
                    this.getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.fade_in_delayed, R.anim.fade_slide_out_to_bottom)
                            .replace(R.id.calculator_fragmentcontainer, CalculatorSolutionFragment.newInstance(currentCalculator, variableValues), "calculator_solution_" + calculatorText.substring(5).toLowerCase())
                            .addToBackStack("calculator_solution_" + calculatorText.substring(5).toLowerCase()) // names the back stack entry after the unknown variable
                            .commit();
                }
                break;
        }
    }

    /**
     * The transition override must follow super.onBackPressed() or finish(). With only one
     * calculator, back from its input screen closes the activity instead of leaving it empty.
     */
    @Override
    public void onBackPressed() {
        // With several calculators the list is the base fragment outside the back stack, so
        // super.onBackPressed pops back to it, or finishes the activity when nothing is stacked.
        if (calculatorDataArray.length == 1 && getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            super.onBackPressed();
        }
        this.overridePendingTransition(R.anim.nullanim, R.anim.fade_out); //overrides default back transition
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones read back in onCreate.
        outState.putStringArray("calculator_data", calculatorDataArray);
        outState.putInt("selected_calculator_position", selectedCalculatorPosition);
        outState.putStringArray("variable_values", variableValues);
    }


    //==========================================================================================//
    //================================= CalculatorActivity Calculator CLASS =================//
    //==========================================================================================//

    private static class Calculator {

        /**
         * Each is filled once in the constructor. The two equations keep {1}, {2}, ...
         * placeholders that are numbered from 1 in variableArray order.
         */
        String name, displayEquation, actualEquation;
        /**
         * The three arrays are parallel: index i of each describes the same variable, and their
         * shared length is the number of input rows.
         */
        String[] variableArray, variableSymbolArray, variableUnitsArray;

        public String getName() {
            return name;
        }

        public String[] getVariableArray() {
            return variableArray;
        }

        public String getDisplayEquation() {
            return displayEquation;
        }

        public String getActualEquation() {
            return actualEquation;
        }

        public String[] getVariableSymbolArray() {
            return variableSymbolArray;
        }

        public String[] getVariableUnitsArray() {
            return variableUnitsArray;
        }

        public String getVariable(int position) {
            return variableArray[position];
        }

        public String getSymbol(int position) {
            return variableSymbolArray[position];
        }

        public String getUnit(int position) {
            return variableUnitsArray[position];
        }

        /**
         * Sets the row count for a new input form and the loop bounds in the solution fragment.
         */
        public int getNumberOfVariables() {
            return variableArray.length;
        }


        /**
         * The string needs at least four ", " separated parts or data[3] throws, and the display
         * equation may not itself contain ", ". For example, "Title, Initial_Speed Time, E1, E2"
         * gives name "Title" with the variables "Initial Speed" and "Time".
         */
        Calculator(String calculatorString, Activity activity) {

            //parses a calculator string with the following model:
            //title, variable1 variable2 variable3..., displayEquation, actualEquation
            //underscores in variable names stand for spaces

            String[] data = calculatorString.split(", ");

            name = data[0];
            // Variables are split on single spaces before underscores become spaces, so multi-word
            // names survive as one entry.
            variableArray = data[1].split(" ");

            for (int i = 0; i < variableArray.length; i++) {
                variableArray[i] = variableArray[i].replace("_", " ");
            }

            displayEquation = data[2];
            actualEquation = data[3];

            Resources r = activity.getResources();
            variableSymbolArray = new String[variableArray.length];
            variableUnitsArray = new String[variableArray.length];

            //programmatically retrieves value from variableSymbols res value
            for (int i = 0; i < variableArray.length; i++) {
                // The resource name is the variable lowercased with spaces removed, plus "Symbol",
                // so "Initial Speed" looks up initialspeedSymbol. Every variable needs such a
                // string resource, because getIdentifier returns 0 for an unknown name and
                // getString then throws.
                String varId = variableArray[i].toLowerCase().replace(" ", "") + "Symbol";
                String symbolString = r.getString(r.getIdentifier(varId, "string", activity.getPackageName()));

                // The resource must have the form "symbol, units"; index 0 becomes the symbol and
                // index 1 the units.
                String[] symbolStringData = symbolString.split(", "); //splits string at position of comma separating Notation and Units
                variableSymbolArray[i] = CardHandler.formatStringTags(symbolStringData[0]);
                variableUnitsArray[i] = CardHandler.formatStringTags(symbolStringData[1]);
            }
        }
    }


    //==========================================================================================//
    //================================= CalculatorListFragment CLASS ===========================//
    //==========================================================================================//
    public static class CalculatorListFragment extends Fragment {
        /**
         * Set by newInstance, restored from the Bundle, or taken from the activity. A fragment the
         * system recreates through the empty constructor starts with this null.
         */
        private String[] calculatorTitlesArray;

        /**
         * Titles are cut the same way as in getTitles: the text before the first ", ".
         */
        public static CalculatorListFragment newInstance(String[] calculatorDataArray) {
            CalculatorListFragment fragment = new CalculatorListFragment();
            fragment.calculatorTitlesArray = new String[calculatorDataArray.length];

            for (int i = 0; i < calculatorDataArray.length; i++) {
                String[] calculatorSplit = calculatorDataArray[i].split(", ", 2);
                fragment.calculatorTitlesArray[i] = calculatorSplit[0];
            }

            return fragment;
        }


        public CalculatorListFragment() {
            //required empty constructor for a Fragment class
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View fragmentView = inflater.inflate(R.layout.fragment_calculator_list, container, false);

            //IF newInstance method being bypassed when fragment being replaced, returns a String array of the names of the calculators to be displayed
            if (calculatorTitlesArray == null) {
                calculatorTitlesArray = savedInstanceState.getStringArray("calculator_titles");
                if (calculatorTitlesArray == null) { //if savedInstanceState also holds no titles
                    // Reads the titles from the host's calculatorDataArray, which the activity
                    // restores in its own onCreate.
                    calculatorTitlesArray = ((CalculatorActivity) getActivity()).getTitles();
                }
            }

            ListView calculatorListView = fragmentView.findViewById(R.id.calculator_listview);
            ArrayAdapter adapter = new ArrayAdapter<>(getActivity(), R.layout.fragment_calculator_list_rowlayout, calculatorTitlesArray);
            calculatorListView.setAdapter(adapter);

            calculatorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // The clicked position indexes both the titles and calculatorDataArray, so the
                // activity builds the matching Calculator.
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                    ((CalculatorActivity) getActivity()).switchToCalculatorFragment(position);
                }

            });
            return fragmentView;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Lets a recreated fragment rebuild its list without asking the activity.
            outState.putStringArray("calculator_titles", calculatorTitlesArray);
        }
    }


    //==========================================================================================//
    //================================= CalculatorInputValuesFragment CLASS ====================//
    //==========================================================================================//
    public static class CalculatorInputValuesFragment extends Fragment {
        /**
         * Set by newInstance to the activity's current Calculator. After a system recreation it is
         * null and is filled from the activity in onCreateView.
         */
        Calculator currentCalculator;
        /**
         * One entry per variable: null for an empty row, otherwise the value text or
         * "valueEorder". The TextWatchers write into this array and pass it to
         * checkVariableValues, so the activity may end up holding this same object.
         */
        private String[] variableValues;

        public static Fragment newInstance(Calculator calculator) {
            CalculatorInputValuesFragment fragment = new CalculatorInputValuesFragment();
            fragment.currentCalculator = calculator;
            return fragment;
        }

        public CalculatorInputValuesFragment() {
            //required empty constructor for Fragment class
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View fragmentView = inflater.inflate(R.layout.fragment_calculator_inputvalues, container, false);

            // Assumes the host is a CalculatorActivity; the listeners below capture it to report
            // every change.
            final CalculatorActivity activity = (CalculatorActivity) getActivity();
            Resources r = activity.getResources();

            LinearLayout linearLayout = fragmentView.findViewById(R.id.calculator_inputvalueslayout);

            //this chunk is called if the fragment was not created through newInstance
            if (currentCalculator == null) {
                currentCalculator = activity.getCurrentCalculator();
            }

            //initializes an array to store the user-input values. Takes its array size to be the same as the number of variables to enter values for
            if (savedInstanceState != null) {
                // A saved array takes priority. Rows are made per entry and read labels and units
                // by the same index, so its length has to match the calculator's variable count.
                variableValues = savedInstanceState.getStringArray("variable_values");

            } else if (variableValues == null) { //kept when the fragment returns from the back stack
                variableValues = new String[currentCalculator.getNumberOfVariables()];
            }

            //the height of the View (boundary line) that is added between each Linear Layout row
            int boundaryHeight = (int) (r.getDimension(R.dimen.divider_height));

            // One row and one divider per entry, so the array's length, not the Calculator, sets
            // how many rows appear.
            for (int i = 0; i < variableValues.length; i++) {
                final String varName = currentCalculator.getVariable(i);
                // Copied to a final local so that each row's listeners write only their own slot.
                final int rowIndex = i;

                //adds a row to the layout containing all required components (labels/EditTexts) for each variable to enter values for
                final View rowLayout = inflater.inflate(R.layout.fragment_calculator_inputvalues_rowlayout, linearLayout, false);

                final TextView label = rowLayout.findViewById(R.id.calculator_valueslabel);
                final EditText valuesField = rowLayout.findViewById(R.id.calculator_valuesfield);
                final TextView ePrefix = rowLayout.findViewById(R.id.calculator_valuesorder);
                final EditText orderField = rowLayout.findViewById(R.id.calculator_valuesorderfield);
                final TextView unitsLabel = rowLayout.findViewById(R.id.calculator_valuesunits);
                // Every row shares these IDs, so the fields are filled from variableValues below
                // rather than by Android's view state restore.
                valuesField.setSaveEnabled(false);
                orderField.setSaveEnabled(false);

                label.setText(varName);
                valuesField.setHint(Html.fromHtml("<small>Enter " + varName.toLowerCase() + "</small>")); //HTML used for setting EditText hint size

                // Any exception while setting the units text falls back to the plain word "units".
                try {
                    unitsLabel.setText(Html.fromHtml(currentCalculator.getUnit(i)));
                } catch (Exception e) {
                    unitsLabel.setText("units");
                }

                //restores the EditText values from saved state
                if (variableValues[i] != null) {
                    // A filled row starts expanded, as if focused: the label, E prefix, order
                    // field and units are visible and the hint is cleared.
                    label.setVisibility(View.VISIBLE);
                    ePrefix.setVisibility(View.VISIBLE);
                    orderField.setVisibility(View.VISIBLE);
                    unitsLabel.setVisibility(View.VISIBLE);
                    valuesField.setHint("");

                    //fill the EditTexts with any value, reorganizing the string if necessary
                    if (!variableValues[i].contains("E")) {
                        // These setText calls run before the TextWatchers below are attached, so
                        // restoring does not rewrite variableValues or call checkVariableValues.
                        valuesField.setText(variableValues[i]);

                    } else {
                        // Splits at the first "E". For example, "6.6E-3" puts "6.6" in the value
                        // field and "-3" in the order field.
                        final String existingValue = variableValues[i].substring(0, variableValues[i].indexOf("E"));
                        final String existingOrder = variableValues[i].substring(variableValues[i].indexOf("E") + 1);

                        valuesField.setText(existingValue);
                        orderField.setText(existingOrder);

                        // The darker prefix marks a row that holds an order, matching the focus
                        // style of the order field.
                        ePrefix.setTextColor(ContextCompat.getColor(activity, R.color.black_830));
                    }
                }

                //value and order of magnitude fields together make up one value, stored as "valueEorder"
                //valuesField holds the number in front of "E"
                //orderField holds the order of magnitude of the number
                valuesField.addTextChangedListener(new TextWatcher() {

                    // The text is already new when onTextChanged runs. A non-empty value is stored
                    // alone, or joined with a non-empty order: value "3" with order "8" stores
                    // "3E8". Emptying the value field sets the row to null even if an order
                    // remains.
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        //populate string array using current values in each row to handle the SOLVE TEXTVIEW
                        if (s.length() > 0) {
                            variableValues[rowIndex] = s.toString(); //"null" means that the row is empty, and is handled by checkVariableValues

                            if (orderField.getText().length() > 0) {
                                variableValues[rowIndex] =  s.toString() + "E" + orderField.getText().toString();
                            }
                        } else {
                            variableValues[rowIndex] = null;
                        }

                        // Called on every change so the response bar always matches the current
                        // array.
                        activity.checkVariableValues(variableValues);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                orderField.addTextChangedListener(new TextWatcher() {

                    // Typing an order into an empty row first sets the value field to "1", which
                    // fires the value watcher; both then store "1E" plus the order, so order "5"
                    // gives "1E5". Clearing the order leaves just the value, or null when both
                    // fields are empty.
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        //populate string array using current values in each row to handle the SOLVE TEXTVIEW
                        if (s.length() > 0) {
                            if(valuesField.getText().length() < 1) {
                                valuesField.setText("1");
                            }

                            variableValues[rowIndex] = valuesField.getText().toString() + "E" + s.toString(); //represents the row.

                        } else if (valuesField.getText().length() > 0) {
                            variableValues[rowIndex] = valuesField.getText().toString();

                        } else {
                            variableValues[rowIndex] = null; //"null" means that the row is empty, and is handled by checkVariableValues
                        }

                        activity.checkVariableValues(variableValues);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                // Gaining focus expands the row. Losing it collapses the row only when the value
                // field is empty, and the collapse hides the order field whatever it holds.
                View.OnFocusChangeListener valuesFieldFocusChangeListener = new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            label.setVisibility(View.VISIBLE);
                            ePrefix.setVisibility(View.VISIBLE);
                            orderField.setVisibility(View.VISIBLE);
                            unitsLabel.setVisibility(View.VISIBLE);

                            valuesField.setHint("");

                        } else if (valuesField.getText().length() < 1) {
                            label.setVisibility(View.GONE);
                            ePrefix.setVisibility(View.GONE);
                            orderField.setVisibility(View.GONE);
                            unitsLabel.setVisibility(View.GONE);

                            valuesField.setHint(Html.fromHtml("<small>Enter " + varName.toLowerCase() + "</small>")); //HTML used for setting EditText hint size
                        }
                    }
                };
                valuesField.setOnFocusChangeListener(valuesFieldFocusChangeListener);

                // Mirrors the value field's expand and collapse, and also clears the order hint
                // and darkens the E prefix. On blur with an empty order it restores the "n" hint
                // and the grey prefix.
                View.OnFocusChangeListener orderFieldFocusChangeListener = new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            label.setVisibility(View.VISIBLE);
                            ePrefix.setVisibility(View.VISIBLE);
                            orderField.setVisibility(View.VISIBLE);
                            unitsLabel.setVisibility(View.VISIBLE);

                            valuesField.setHint("");
                            orderField.setHint("");

                            ePrefix.setTextColor(ContextCompat.getColor(activity, R.color.black_830));

                        } else {
                            if (valuesField.getText().length() < 1) {
                                label.setVisibility(View.GONE);
                                ePrefix.setVisibility(View.GONE);
                                orderField.setVisibility(View.GONE);
                                unitsLabel.setVisibility(View.GONE);

                                valuesField.setHint(Html.fromHtml("<small>Enter " + varName.toLowerCase() + "</small>")); //HTML used for setting EditText hint size
                            }

                            if (orderField.getText().length() < 1) {
                                orderField.setHint("n");
                                ePrefix.setTextColor(ContextCompat.getColor(activity, R.color.black_540));
                            }
                        }
                    }
                };
                orderField.setOnFocusChangeListener(orderFieldFocusChangeListener);

                // Tapping anywhere on the row focuses the value field, which expands the row
                // through its focus listener, then asks for the soft keyboard.
                rowLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        valuesField.requestFocus();

                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(valuesField, InputMethodManager.SHOW_IMPLICIT);
                    }
                });

                // The E prefix is a tap target for the order field; it can only be tapped while
                // the row is expanded and the prefix is visible.
                ePrefix.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        orderField.requestFocus();

                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(orderField, InputMethodManager.SHOW_IMPLICIT);
                    }
                });

                // Each row is followed by a divider, the last row included.
                linearLayout.addView(rowLayout);


                //applies boundaries with layout_width of match_parent between each view to create a greatly restricted illusion of a table.
                View boundary = new View(activity);
                // The divider is full width and divider_height tall. getDimension returns pixels
                // as a float, and the cast truncates any fraction.
                boundary.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, boundaryHeight));
                boundary.setBackgroundResource(R.color.black_120);

                linearLayout.addView(boundary);
            }
            return fragmentView;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Pairs with the read in onCreateView so a recreated form refills its rows.
            outState.putStringArray("variable_values", variableValues);
        }
    }


    //==========================================================================================//
    //================================= CalculatorSolutionFragment CLASS ======================//
    //==========================================================================================//
    public static class CalculatorSolutionFragment extends Fragment {
        /**
         * Set by newInstance, or taken from the activity when null after recreation.
         */
        private Calculator currentCalculator;
        /**
         * The value array from the input form: null marks the unknown, and other entries are as
         * entered or "valueEorder".
         */
        private String[] variableArray;

        public static Fragment newInstance(Calculator currentCalculator, String[] variableArray) {
            CalculatorSolutionFragment fragment = new CalculatorSolutionFragment();
            fragment.currentCalculator = currentCalculator;
            fragment.variableArray = variableArray;
            return fragment;
        }

        public CalculatorSolutionFragment() {
            //required empty constructor for Fragment class
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View fragmentView = inflater.inflate(R.layout.fragment_calculator_solution, container, false);

            final CalculatorActivity activity = (CalculatorActivity) getActivity();
            final CardHandler cardHandler = new CardHandler(activity, "Calculator");

            LinearLayout linearLayout = fragmentView.findViewById(R.id.calculator_solutionlayout);

            if (currentCalculator == null) {
                currentCalculator = activity.getCurrentCalculator();
            }

            //restores the entered values when the fragment is recreated
            if (variableArray == null && savedInstanceState != null) {
                variableArray = savedInstanceState.getStringArray("variable_array");
            }

            //adds textViews line by line...

            if (!currentCalculator.getName().contains("Law")) {
                // A name containing "Law" is shown as written after "Using"; any other name is
                // lowercased into a "Recall the ... equation:" line.
                linearLayout.addView(cardHandler.contentStringToView("cap Recall the <b>" + currentCalculator.getName().toLowerCase() + "</b> equation:"));

            } else {
                linearLayout.addView(cardHandler.contentStringToView("cap Using <b>" + currentCalculator.getName() + "</b>:"));
            }

            // Turns the display template into the symbolic equation. For example, with symbols a
            // and b the template "{1}={2}" reads "a=b".
            String displayEquation = currentCalculator.getDisplayEquation();

            for (int i = 0; i < currentCalculator.getNumberOfVariables(); i++) {
                displayEquation = displayEquation.replace("{" + (i + 1) + "}", currentCalculator.getSymbol(i)); //placeholders are numbered from 1, indices from 0
            }

            linearLayout.addView(cardHandler.contentStringToView("for " + displayEquation));

            linearLayout.addView(cardHandler.contentStringToView("cap Substitute known values:"));

            // The "g" replacement runs before the placeholders are filled, so it changes only the
            // template's own characters, not the symbols or values inserted next. Every lowercase
            // g in the template is replaced.
            String substitutedEquation = currentCalculator.getDisplayEquation().replace("g", "(9.81)");

            // Formatted from the entries as typed; the loop below writes "-" as "n" only in its copy.
            String[] scientifiedValues = MathHandler.formatScientificNotation(variableArray);


            // Known values go in parenthesised and formatted, while the unknown keeps its symbol,
            // so this line shows the equation still to be solved.
            for (int i = 0; i < currentCalculator.getNumberOfVariables(); i++) {
                if (variableArray[i] != null) {
                    substitutedEquation = substitutedEquation.replace("{" + (i + 1) + "}", "(" + scientifiedValues[i] + ")");

                } else {
                    substitutedEquation = substitutedEquation.replace("{" + (i + 1) + "}", currentCalculator.getSymbol(i));
                }
            }

            linearLayout.addView(cardHandler.contentStringToView("for " + substitutedEquation));


            linearLayout.addView(cardHandler.contentStringToView("cap Solve for unknown value:"));

            // These defaults apply only if no entry is null, and with several nulls the last one
            // wins. The "Find" text that opens this fragment appears only while exactly one entry
            // is null.
            String displaySolutionVariable = "X";
            int solutionVariableIndex = 0;
            String equationForSolution = currentCalculator.getActualEquation();

            // Builds the string for MathHandler from the actual equation. For example, entries
            // ["-4", null] turn {1} into "n4" and {2} into "x", and index 1 is kept for the unit
            // and name lines.
            for (int i = 0; i < currentCalculator .getNumberOfVariables(); i++) {
                if (variableArray[i] != null) {
                    String value = variableArray[i];
                    if (value.contains("-")) { //minus signs are written as "n" in the equation passed to MathHandler
                        // Only the copy changes, so the shared array and the saved
                        // "variable_array" keep the entered "-" form.
                        value = value.replace("-", "n");
                    }
                    equationForSolution = equationForSolution.replace("{" + (i + 1) + "}", value); //replaces all non-solution variable symbols with their corresponding values

                } else {
                    displaySolutionVariable = currentCalculator.getSymbol(i);
                    equationForSolution = equationForSolution.replace("{" + (i + 1) + "}", "x");
                    solutionVariableIndex = i;
                }

            }

            double solutionValue = MathHandler.solveForX(equationForSolution);
            // The unit and the name in the final lines both come from the unknown's index.
            String unitPrintOut = currentCalculator.getUnit(solutionVariableIndex);

            String solutionText = MathHandler.formatScientificNotation(solutionValue) + " " + unitPrintOut;

            // Shows the result twice: once as symbol=value unit, and once as a sentence with the
            // variable's full name and the bold result.
            linearLayout.addView(cardHandler.contentStringToView("for " + displaySolutionVariable + "=" + solutionText));
            linearLayout.addView(cardHandler.contentStringToView("cap " + currentCalculator.getVariable(solutionVariableIndex) + " is <b>" + solutionText + "</b>."));

            return fragmentView;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Lets a fragment recreated without newInstance read the array back in onCreateView.
            outState.putStringArray("variable_array", variableArray);
        }
    }

}
