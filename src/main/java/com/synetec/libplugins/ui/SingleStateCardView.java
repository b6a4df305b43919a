package com.synetec.libplugins.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.widget.TextView;

import com.synetec.libplugins.R;

/**
 * Card view that can display only one state
 */
public class SingleStateCardView extends CardView {

    /**
     * Card view that shows a single label and value pair.
     */
    private TextView labelView;
    private TextView valueView;


    public SingleStateCardView(Context context) {
        this(context, null);
    }

    public SingleStateCardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Square corners.
        setRadius(0);

        TypedArray styled = context.obtainStyledAttributes(attrs, R.styleable.SingleStateCardView);
        // Null when the attribute is not set in the layout XML.
        String initialLabel = styled.getString(R.styleable.SingleStateCardView_label);
        String initialValue = styled.getString(R.styleable.SingleStateCardView_value);
        // Both strings are read before recycle(). The TypedArray must not be used afterwards.
        styled.recycle();

        inflate(context, R.layout.cardview_single_state, this);

        // These views must be found before setLabel/setValue below, which write into them.
        labelView = (TextView) findViewById(R.id.card_view_single_state_label);
        valueView = (TextView) findViewById(R.id.card_view_single_state_value);

        setLabel(initialLabel);
        setValue(initialValue);
    }

    /**
     * Set card view labels
     * @param label - String representing Label.
     */
    public void setLabel(String label){
        labelView.setText(label);
    }

    /**
     * Get card view labels
     * @return - String representing Label.
     */
    public String getLabel(){
        return labelView.getText().toString();
    }

    /**
     * Set card view values
     * @param value - String representing Value.
     */
    public void setValue(String value){
        valueView.setText(value);
    }

    /**
     * Get card view values
     * @return value - String representing Value.
     */
    public String getValue(){
        return valueView.getText().toString();
    }
}
