/*
 * Shows a bottom sheet of pen sizes and color markers for the signature screen, opened fully
 * expanded. onCreateView inflates the layout, onStart expands the sheet, and onViewCreated
 * captures the host activity and then calls initView to bind the views. initView sets the markers
 * from SignatureDialogActivity's static selectedPenIndex and selectedColorIndex. It then wires
 * eight size taps that call into the host activity and move the pen marker. Two switch-based
 * helpers keep one pen marker out of eight, and one color marker out of twelve, visible for any
 * value in range.
 */
package org.renvavel.docscanner.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.renvavel.docscanner.R;
import org.renvavel.docscanner.SignatureDialogActivity;

/**
 * The host must be a SignatureDialogActivity, because every size tap casts getActivity() to that
 * class. With any other host the tap listener throws ClassCastException. initView's try block does
 * not catch it, because the listener runs after initView has returned.
 */
public class ChooseColorBottomSheetDialog extends BottomSheetDialogFragment {

    /**
     * Root view returned by onCreateView, kept so onStart can reach the sheet container through
     * its parent.
     */
    View mainLayout;
    /**
     * Set in onViewCreated from the "settingPref" preferences under the key
     * "signInBottomDialogDoNotShow", and false when that key is absent.
     */
    boolean doNotShowDialogAgain;
    /**
     * context and activity both hold the same getActivity() instance, assigned together in
     * onViewCreated.
     */
    Context context;
    Activity activity;

    /**
     * Tap targets size1 to size8. Tapping sizeN passes pen value N to the host's setSelectedValue
     * and to updateSelectedPenValue.
     */
    ImageView size1, size2, size3, size4, size5, size6, size7, size8;
    Button done_btn;
    /**
     * Pen markers, where selectedN pairs with sizeN. updateSelectedPenValue shows one of them at a
     * time.
     */
    ImageView selected1, selected2, selected3, selected4, selected5, selected6, selected7, selected8;
    /**
     * Twelve color markers driven only by updateSelectedColorValue. This class attaches no click
     * listeners to them.
     */
    ImageView colorSelected1, colorSelected2, colorSelected3, colorSelected4, colorSelected5, colorSelected6, colorSelected7, colorSelected8, colorSelected9, colorSelected10, colorSelected11, colorSelected12;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run in onCreate, before the dialog is built, for R.style.SheetDialog to
        // apply to it.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.SheetDialog);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        // attachToRoot is false because the dialog places the view in its own sheet container. The
        // returned view is the one onViewCreated receives.
        mainLayout = inflater.inflate(R.layout.signature_bottom_sheet_color_pen_option, container, false);
        return mainLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // mainLayout's parent is the sheet container the dialog placed it in, and it is in place
        // by onStart. Setting STATE_EXPANDED shows the whole sheet at once rather than at its
        // collapsed peek height.
        BottomSheetBehavior.from((View) mainLayout.getParent()).setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the base class; this sheet handles no results itself.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An exception thrown here or inside initView is printed and swallowed. The sheet still
        // shows, but its views may be partly unwired.
        try {
            context = getActivity();
            activity = getActivity();
            // If getActivity() returned null, this line throws NullPointerException and initView
            // never runs.
            doNotShowDialogAgain = getActivity().getSharedPreferences("settingPref", Context.MODE_PRIVATE).getBoolean("signInBottomDialogDoNotShow", false);
            initView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a 1-based color index from 1 to 12. The matching marker becomes VISIBLE and the other
     * eleven INVISIBLE, so value 3 leaves only colorSelected3 shown. INVISIBLE keeps each hidden
     * marker's layout space. The fields must already be bound by initView, otherwise the first
     * setVisibility throws NullPointerException. Within this class it runs once, from initView.
     */
    public void updateSelectedColorValue(int value) {
        // Every case rewrites all twelve markers, so the result never depends on which marker was
        // visible before. There is no default branch: 0, a negative value or anything above 12
        // matches no case and leaves every marker as it was.
        switch (value) {
            case 1:
                colorSelected1.setVisibility(View.VISIBLE);
                colorSelected2.setVisibility(View.INVISIBLE);
                colorSelected3.setVisibility(View.INVISIBLE);
                colorSelected4.setVisibility(View.INVISIBLE);

                colorSelected5.setVisibility(View.INVISIBLE);
                colorSelected6.setVisibility(View.INVISIBLE);
                colorSelected7.setVisibility(View.INVISIBLE);
                colorSelected8.setVisibility(View.INVISIBLE);

                colorSelected9.setVisibility(View.INVISIBLE);
                colorSelected10.setVisibility(View.INVISIBLE);
                colorSelected11.setVisibility(View.INVISIBLE);
                colorSelected12.setVisibility(View.INVISIBLE);
                break;
            case 2:
                colorSelected1.setVisibility(View.INVISIBLE);
                colorSelected2.setVisibility(View.VISIBLE);
                colorSelected3.setVisibility(View.INVISIBLE);
                colorSelected4.setVisibility(View.INVISIBLE);

                colorSelected5.setVisibility(View.INVISIBLE);
                colorSelected6.setVisibility(View.INVISIBLE);
                colorSelected7.setVisibility(View.INVISIBLE);
                colorSelected8.setVisibility(View.INVISIBLE);

                colorSelected9.setVisibility(View.INVISIBLE);
                colorSelected10.setVisibility(View.INVISIBLE);
                colorSelected11.setVisibility(View.INVISIBLE);
                colorSelected12.setVisibility(View.INVISIBLE);
                break;
            case 3:
                colorSelected1.setVisibility(View.INVISIBLE);
                colorSelected2.setVisibility(View.INVISIBLE);
                colorSelected3.setVisibility(View.VISIBLE);
                colorSelected4.setVisibility(View.INVISIBLE);

                colorSelected5.setVisibility(View.INVISIBLE);
                colorSelected6.setVisibility(View.INVISIBLE);
                colorSelected7.setVisibility(View.INVISIBLE);
                colorSelected8.setVisibility(View.INVISIBLE);

                colorSelected9.setVisibility(View.INVISIBLE);
                colorSelected10.setVisibility(View.INVISIBLE);
                colorSelected11.setVisibility(View.INVISIBLE);
                colorSelected12.setVisibility(View.INVISIBLE);
                break;
            case 4:
                colorSelected1.setVisibility(View.INVISIBLE);
                colorSelected2.setVisibility(View.INVISIBLE);
                colorSelected3.setVisibility(View.INVISIBLE);
                colorSelected4.setVisibility(View.VISIBLE);

                colorSelected5.setVisibility(View.INVISIBLE);
                colorSelected6.setVisibility(View.INVISIBLE);
                colorSelected7.setVisibility(View.INVISIBLE);
                colorSelected8.setVisibility(View.INVISIBLE);

                colorSelected9.setVisibility(View.INVISIBLE);
                colorSelected10.setVisibility(View.INVISIBLE);
                colorSelected11.setVisibility(View.INVISIBLE);
                colorSelected12.setVisibility(View.INVISIBLE);
                break;
            // Value 5 reaches the second group of four markers; the layout of each case is the
            // same, with only the VISIBLE position moving.
            case 5:
                colorSelected1.setVisibility(View.INVISIBLE);
                colorSelected2.setVisibility(View.INVISIBLE);
                colorSelected3.setVisibility(View.INVISIBLE);
                colorSelected4.setVisibility(View.INVISIBLE);

                colorSelected5.setVisibility(View.VISIBLE);
                colorSelected6.setVisibility(View.INVISIBLE);
                colorSelected7.setVisibility(View.INVISIBLE);
                colorSelected8.setVisibility(View.INVISIBLE);

                colorSelected9.setVisibility(View.INVISIBLE);
                colorSelected10.setVisibility(View.INVISIBLE);
                colorSelected11.setVisibility(View.INVISIBLE);
                colorSelected12.setVisibility(View.INVISIBLE);
                break;
            case 6:
                colorSelected1.setVisibility(View.INVISIBLE);
                colorSelected2.setVisibility(View.INVISIBLE);
                colorSelected3.setVisibility(View.INVISIBLE);
                colorSelected4.setVisibility(View.INVISIBLE);

                colorSelected5.setVisibility(View.INVISIBLE);
                colorSelected6.setVisibility(View.VISIBLE);
                colorSelected7.setVisibility(View.INVISIBLE);
                colorSelected8.setVisibility(View.INVISIBLE);

                colorSelected9.setVisibility(View.INVISIBLE);
                colorSelected10.setVisibility(View.INVISIBLE);
                colorSelected11.setVisibility(View.INVISIBLE);
                colorSelected12.setVisibility(View.INVISIBLE);
                break;
            case 7:
                colorSelected1.setVisibility(View.INVISIBLE);
                colorSelected2.setVisibility(View.INVISIBLE);
                colorSelected3.setVisibility(View.INVISIBLE);
                colorSelected4.setVisibility(View.INVISIBLE);

                colorSelected5.setVisibility(View.INVISIBLE);
                colorSelected6.setVisibility(View.INVISIBLE);
                colorSelected7.setVisibility(View.VISIBLE);
                colorSelected8.setVisibility(View.INVISIBLE);

                colorSelected9.setVisibility(View.INVISIBLE);
                colorSelected10.setVisibility(View.INVISIBLE);
                colorSelected11.setVisibility(View.INVISIBLE);
                colorSelected12.setVisibility(View.INVISIBLE);
                break;
            case 8:
                colorSelected1.setVisibility(View.INVISIBLE);
                colorSelected2.setVisibility(View.INVISIBLE);
                colorSelected3.setVisibility(View.INVISIBLE);
                colorSelected4.setVisibility(View.INVISIBLE);

                colorSelected5.setVisibility(View.INVISIBLE);
                colorSelected6.setVisibility(View.INVISIBLE);
                colorSelected7.setVisibility(View.INVISIBLE);
                colorSelected8.setVisibility(View.VISIBLE);

                colorSelected9.setVisibility(View.INVISIBLE);
                colorSelected10.setVisibility(View.INVISIBLE);
                colorSelected11.setVisibility(View.INVISIBLE);
                colorSelected12.setVisibility(View.INVISIBLE);
                break;
            case 9:
                colorSelected1.setVisibility(View.INVISIBLE);
                colorSelected2.setVisibility(View.INVISIBLE);
                colorSelected3.setVisibility(View.INVISIBLE);
                colorSelected4.setVisibility(View.INVISIBLE);

                colorSelected5.setVisibility(View.INVISIBLE);
                colorSelected6.setVisibility(View.INVISIBLE);
                colorSelected7.setVisibility(View.INVISIBLE);
                colorSelected8.setVisibility(View.INVISIBLE);

                colorSelected9.setVisibility(View.VISIBLE);
                colorSelected10.setVisibility(View.INVISIBLE);
                colorSelected11.setVisibility(View.INVISIBLE);
                colorSelected12.setVisibility(View.INVISIBLE);
                break;
            case 10:
                colorSelected1.setVisibility(View.INVISIBLE);
                colorSelected2.setVisibility(View.INVISIBLE);
                colorSelected3.setVisibility(View.INVISIBLE);
                colorSelected4.setVisibility(View.INVISIBLE);

                colorSelected5.setVisibility(View.INVISIBLE);
                colorSelected6.setVisibility(View.INVISIBLE);
                colorSelected7.setVisibility(View.INVISIBLE);
                colorSelected8.setVisibility(View.INVISIBLE);

                colorSelected9.setVisibility(View.INVISIBLE);
                colorSelected10.setVisibility(View.VISIBLE);
                colorSelected11.setVisibility(View.INVISIBLE);
                colorSelected12.setVisibility(View.INVISIBLE);
                break;
            case 11:
                colorSelected1.setVisibility(View.INVISIBLE);
                colorSelected2.setVisibility(View.INVISIBLE);
                colorSelected3.setVisibility(View.INVISIBLE);
                colorSelected4.setVisibility(View.INVISIBLE);

                colorSelected5.setVisibility(View.INVISIBLE);
                colorSelected6.setVisibility(View.INVISIBLE);
                colorSelected7.setVisibility(View.INVISIBLE);
                colorSelected8.setVisibility(View.INVISIBLE);

                colorSelected9.setVisibility(View.INVISIBLE);
                colorSelected10.setVisibility(View.INVISIBLE);
                colorSelected11.setVisibility(View.VISIBLE);
                colorSelected12.setVisibility(View.INVISIBLE);
                break;
            // Highest accepted color index; 13 or more falls through the switch untouched.
            case 12:
                colorSelected1.setVisibility(View.INVISIBLE);
                colorSelected2.setVisibility(View.INVISIBLE);
                colorSelected3.setVisibility(View.INVISIBLE);
                colorSelected4.setVisibility(View.INVISIBLE);

                colorSelected5.setVisibility(View.INVISIBLE);
                colorSelected6.setVisibility(View.INVISIBLE);
                colorSelected7.setVisibility(View.INVISIBLE);
                colorSelected8.setVisibility(View.INVISIBLE);

                colorSelected9.setVisibility(View.INVISIBLE);
                colorSelected10.setVisibility(View.INVISIBLE);
                colorSelected11.setVisibility(View.INVISIBLE);
                colorSelected12.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Pen counterpart of updateSelectedColorValue, for values 1 to 8: value 5 shows only selected5
     * and hides the other seven. It is called once from initView with the stored index, and again
     * after every size tap with the tapped value.
     */
    private void updateSelectedPenValue(int value) {
        // No default branch, so values outside 1 to 8 leave the previous marker showing.
        switch (value) {
            case 1:
                selected1.setVisibility(View.VISIBLE);
                selected2.setVisibility(View.INVISIBLE);
                selected3.setVisibility(View.INVISIBLE);
                selected4.setVisibility(View.INVISIBLE);
                selected5.setVisibility(View.INVISIBLE);
                selected6.setVisibility(View.INVISIBLE);
                selected7.setVisibility(View.INVISIBLE);
                selected8.setVisibility(View.INVISIBLE);

                break;
            case 2:
                selected1.setVisibility(View.INVISIBLE);
                selected2.setVisibility(View.VISIBLE);
                selected3.setVisibility(View.INVISIBLE);
                selected4.setVisibility(View.INVISIBLE);
                selected5.setVisibility(View.INVISIBLE);
                selected6.setVisibility(View.INVISIBLE);
                selected7.setVisibility(View.INVISIBLE);
                selected8.setVisibility(View.INVISIBLE);

                break;
            case 3:
                selected1.setVisibility(View.INVISIBLE);
                selected2.setVisibility(View.INVISIBLE);
                selected3.setVisibility(View.VISIBLE);
                selected4.setVisibility(View.INVISIBLE);
                selected5.setVisibility(View.INVISIBLE);
                selected6.setVisibility(View.INVISIBLE);
                selected7.setVisibility(View.INVISIBLE);
                selected8.setVisibility(View.INVISIBLE);

                break;
            case 4:
                selected1.setVisibility(View.INVISIBLE);
                selected2.setVisibility(View.INVISIBLE);
                selected3.setVisibility(View.INVISIBLE);
                selected4.setVisibility(View.VISIBLE);
                selected5.setVisibility(View.INVISIBLE);
                selected6.setVisibility(View.INVISIBLE);
                selected7.setVisibility(View.INVISIBLE);
                selected8.setVisibility(View.INVISIBLE);

                break;
            case 5:
                selected1.setVisibility(View.INVISIBLE);
                selected2.setVisibility(View.INVISIBLE);
                selected3.setVisibility(View.INVISIBLE);
                selected4.setVisibility(View.INVISIBLE);
                selected5.setVisibility(View.VISIBLE);
                selected6.setVisibility(View.INVISIBLE);
                selected7.setVisibility(View.INVISIBLE);
                selected8.setVisibility(View.INVISIBLE);

                break;
            case 6:
                selected1.setVisibility(View.INVISIBLE);
                selected2.setVisibility(View.INVISIBLE);
                selected3.setVisibility(View.INVISIBLE);
                selected4.setVisibility(View.INVISIBLE);
                selected5.setVisibility(View.INVISIBLE);
                selected6.setVisibility(View.VISIBLE);
                selected7.setVisibility(View.INVISIBLE);
                selected8.setVisibility(View.INVISIBLE);

                break;
            case 7:
                selected1.setVisibility(View.INVISIBLE);
                selected2.setVisibility(View.INVISIBLE);
                selected3.setVisibility(View.INVISIBLE);
                selected4.setVisibility(View.INVISIBLE);
                selected5.setVisibility(View.INVISIBLE);
                selected6.setVisibility(View.INVISIBLE);
                selected7.setVisibility(View.VISIBLE);
                selected8.setVisibility(View.INVISIBLE);

                break;
            // Last pen case; it matches size8's tap value.
            case 8:
                selected1.setVisibility(View.INVISIBLE);
                selected2.setVisibility(View.INVISIBLE);
                selected3.setVisibility(View.INVISIBLE);
                selected4.setVisibility(View.INVISIBLE);
                selected5.setVisibility(View.INVISIBLE);
                selected6.setVisibility(View.INVISIBLE);
                selected7.setVisibility(View.INVISIBLE);
                selected8.setVisibility(View.VISIBLE);

                break;
        }
    }

    /**
     * Order matters here. The markers are bound first because the update calls right after them
     * dereference those fields. The size taps and the done button are wired after that. The whole
     * body runs inside one try, so an exception stops every step that follows it.
     */
    private void initView(View view) {
        try {
            // Had the markers been bound after the update calls, those calls would throw
            // NullPointerException into the catch. The size listeners and the done button would
            // then never be set.
            selected1 = view.findViewById(R.id.selected1);
            selected2 = view.findViewById(R.id.selected2);
            selected3 = view.findViewById(R.id.selected3);
            selected4 = view.findViewById(R.id.selected4);
            selected5 = view.findViewById(R.id.selected5);
            selected6 = view.findViewById(R.id.selected6);
            selected7 = view.findViewById(R.id.selected7);
            selected8 = view.findViewById(R.id.selected8);

            colorSelected1 = view.findViewById(R.id.colorSelected1);
            colorSelected2 = view.findViewById(R.id.colorSelected2);
            colorSelected3 = view.findViewById(R.id.colorSelected3);
            colorSelected4 = view.findViewById(R.id.colorSelected4);
            colorSelected5 = view.findViewById(R.id.colorSelected5);
            colorSelected6 = view.findViewById(R.id.colorSelected6);
            colorSelected7 = view.findViewById(R.id.colorSelected7);
            colorSelected8 = view.findViewById(R.id.colorSelected8);
            colorSelected9 = view.findViewById(R.id.colorSelected9);
            colorSelected10 = view.findViewById(R.id.colorSelected10);
            colorSelected11 = view.findViewById(R.id.colorSelected11);
            colorSelected12 = view.findViewById(R.id.colorSelected12);

            // Sets the initial markers from SignatureDialogActivity's static indices, so reopening
            // the sheet shows the current selection. An index outside the accepted range leaves
            // the markers in their layout-defined visibility.
            updateSelectedPenValue(SignatureDialogActivity.selectedPenIndex);
            updateSelectedColorValue(SignatureDialogActivity.selectedColorIndex);

            // The size views are bound only now, after the markers, because nothing before this
            // point needs them.
            size1 = view.findViewById(R.id.size1);
            size2 = view.findViewById(R.id.size2);
            size3 = view.findViewById(R.id.size3);
            size4 = view.findViewById(R.id.size4);
            size5 = view.findViewById(R.id.size5);
            size6 = view.findViewById(R.id.size6);
            size7 = view.findViewById(R.id.size7);
            size8 = view.findViewById(R.id.size8);

            // Each tap runs three steps in order: the host's size handler, the host's
            // setSelectedValue with the pen number, then a local marker refresh. For example,
            // tapping size3 calls sizeThreeClicked, then setSelectedValue(3), then shows only
            // selected3.
            size1.setOnClickListener(v -> {
                ((SignatureDialogActivity) getActivity()).sizeOneClicked();
                ((SignatureDialogActivity) getActivity()).setSelectedValue(1);
                updateSelectedPenValue(1);
            });

            size2.setOnClickListener(v -> {
                ((SignatureDialogActivity) getActivity()).sizeTwoClicked();
                ((SignatureDialogActivity) getActivity()).setSelectedValue(2);
                updateSelectedPenValue(2);
            });

            size3.setOnClickListener(v -> {
                ((SignatureDialogActivity) getActivity()).sizeThreeClicked();
                ((SignatureDialogActivity) getActivity()).setSelectedValue(3);
                updateSelectedPenValue(3);
            });

            size4.setOnClickListener(v -> {
                ((SignatureDialogActivity) getActivity()).sizeFourClicked();
                ((SignatureDialogActivity) getActivity()).setSelectedValue(4);
                updateSelectedPenValue(4);
            });

            // Same three steps with value 5; the number passed to setSelectedValue and to
            // updateSelectedPenValue must match the sizeN view.
            size5.setOnClickListener(v -> {
                ((SignatureDialogActivity) getActivity()).sizeFiveClicked();
                ((SignatureDialogActivity) getActivity()).setSelectedValue(5);
                updateSelectedPenValue(5);
            });

            size6.setOnClickListener(v -> {
                ((SignatureDialogActivity) getActivity()).sizeSixClicked();
                ((SignatureDialogActivity) getActivity()).setSelectedValue(6);
                updateSelectedPenValue(6);
            });

            size7.setOnClickListener(v -> {
                ((SignatureDialogActivity) getActivity()).sizeSevenClicked();
                ((SignatureDialogActivity) getActivity()).setSelectedValue(7);
                updateSelectedPenValue(7);
            });

            // Highest pen value; updateSelectedPenValue has no case above 8.
            size8.setOnClickListener(v -> {
                ((SignatureDialogActivity) getActivity()).sizeEightClicked();
                ((SignatureDialogActivity) getActivity()).setSelectedValue(8);
                updateSelectedPenValue(8);
            });


            // Done only dismisses. Each choice has already gone to the host at tap time, so there
            // is nothing left to apply here.
            done_btn = view.findViewById(R.id.done_btn);
            done_btn.setOnClickListener(v -> dismiss());

        } catch (Exception e) {
            // A failed lookup or cast stops the remaining wiring, and only the stack trace is
            // printed.
            e.printStackTrace();
        }
    }

}
