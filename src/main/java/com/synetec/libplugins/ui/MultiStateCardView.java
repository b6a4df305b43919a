/*
 * A square-cornered card showing three label/value text pairs. The pairs are set from layout XML
 * attributes and can be changed later through list-based setters and getters. The constructor
 * reads three labels and three values from the styled attributes, inflates the layout, collects
 * the six TextViews in index order, and then applies the initial text. The setters change nothing
 * unless the list has exactly three entries.
 */
package com.synetec.libplugins.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.widget.TextView;

import com.synetec.libplugins.R;

import java.util.ArrayList;

/**
 * Card view that can display multiple states
 */
public class MultiStateCardView extends CardView {

    private ArrayList<TextView> labelViews;
    private ArrayList<TextView> valueViews;


    public MultiStateCardView(Context context) {
        // With null attributes every initial label and value is null, so all six TextViews start
        // with empty text.
        this(context, null);
    }

    public MultiStateCardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Radius 0 gives square corners.
        setRadius(0);

        TypedArray styled = context.obtainStyledAttributes(attrs, R.styleable.MultiStateCardView);
        ArrayList<String> initialLabels = new ArrayList<>(3);
        initialLabels.add(styled.getString(R.styleable.MultiStateCardView_label_0));
        initialLabels.add(styled.getString(R.styleable.MultiStateCardView_label_1));
        initialLabels.add(styled.getString(R.styleable.MultiStateCardView_label_2));

        ArrayList<String> initialValues = new ArrayList<>(3);
        initialValues.add(styled.getString(R.styleable.MultiStateCardView_value_0));
        initialValues.add(styled.getString(R.styleable.MultiStateCardView_value_1));
        initialValues.add(styled.getString(R.styleable.MultiStateCardView_value_2));
        // Recycling returns the TypedArray to the system, so it must come after every getString
        // call.
        styled.recycle();

        // Inflation must come before the findViewById calls below, which would otherwise find none
        // of the TextViews.
        inflate(context, R.layout.cardview_multi_state, this);

        labelViews = new ArrayList<>();
        // Insertion order ties index 0 to label_0, so list position i in setLabels and getLabels
        // always means the same view.
        labelViews.add((TextView)findViewById(R.id.card_view_multi_state_label_0));
        labelViews.add((TextView)findViewById(R.id.card_view_multi_state_label_1));
        labelViews.add((TextView)findViewById(R.id.card_view_multi_state_label_2));

        valueViews = new ArrayList<>();
        valueViews.add((TextView)findViewById(R.id.card_view_multi_state_value_0));
        valueViews.add((TextView)findViewById(R.id.card_view_multi_state_value_1));
        valueViews.add((TextView)findViewById(R.id.card_view_multi_state_value_2));

        setLabels(initialLabels);
        setValues(initialValues);
    }

    /**
     * Set card view labels
     * @param labels ArrayList with three Labels.
     */
    public void setLabels(ArrayList<String> labels){
        // A list of a different size is silently ignored. For example, passing two labels leaves
        // all three unchanged.
        if (labels.size() != labelViews.size()){
            return;
        }
        for(int i = 0; i < labelViews.size(); i++){
            labelViews.get(i).setText(labels.get(i));
        }
    }

    /**
     * Get card view labels
     * @return labels ArrayList with three Labels.
     */
    public ArrayList<String> getLabels(){
        ArrayList<String> labels = new ArrayList<>();
        for(int i = 0; i < labelViews.size(); i++){
            // Each call builds a new list, so editing it has no effect on the card until it is
            // passed back to setLabels.
            labels.add(labelViews.get(i).getText().toString());
        }
        return labels;
    }

    /**
     * Set card view values
     * @param values ArrayList with three Values
     */
    public void setValues(ArrayList<String> values){
        // Same size rule as setLabels: only a list of exactly three values is applied.
        if (values.size() != valueViews.size()){
            return;
        }
        for(int i = 0; i < valueViews.size(); i++){
            valueViews.get(i).setText(values.get(i));
        }
    }

    /**
     * Get card view values
     * @return ArrayList with three Values
     */
    public ArrayList<String> getValues(){
        // A TextView given null text reports an empty string here, not null.
        ArrayList<String> values = new ArrayList<>();
        for(int i = 0; i < valueViews.size(); i++){
            values.add(valueViews.get(i).getText().toString());
        }
        return values;
    }
}
