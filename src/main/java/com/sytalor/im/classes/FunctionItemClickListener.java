/*
 * Click handler for the class function grid. It maps the tapped position to a ClassFunction
 * through the same adapter the grid shows, then switches on that value. Only FUNC_NULL has a case,
 * and that case does nothing.
 */
package com.sytalor.im.classes;

import android.view.View;
import android.widget.AdapterView;

import com.sytalor.im.model.ClassFunction;

class FunctionItemClickListener implements AdapterView.OnItemClickListener {
    final ClassInfoFragment classInfoFragment;
    final ClassInfoFragment.FunctionAdapter adapter;

    FunctionItemClickListener(ClassInfoFragment classInfoFragment, ClassInfoFragment.FunctionAdapter adapter) {
        this.classInfoFragment = classInfoFragment;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        ClassFunction function = adapter.getFunction(i);
        switch (function) {
            case FUNC_NULL:
                break;
        }
    }
}
