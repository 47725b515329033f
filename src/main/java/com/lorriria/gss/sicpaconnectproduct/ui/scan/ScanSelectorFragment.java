/*
 * Builds the scan method picker from a product selector configuration stored in shared
 * preferences, one tappable template per configured field. onCreateView parses the JSON stored
 * under "sconnect.v2.productSelector" and passes each field through addingElement into a single
 * section, which is rendered into baseContainer. Tapping a template runs scannerCallback, which
 * saves the chosen field as the selected product type, then either opens manual code entry or
 * replaces MainActivity's pager page with a blank fragment.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.scan;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonIOException;
import com.lorriria.gss.sicpaconnectproduct.ActionButtonCallback;
import com.lorriria.gss.sicpaconnectproduct.R;
import com.lorriria.gss.sicpaconnectproduct.databinding.FragmentScanSelectorBinding;
import com.lorriria.gss.sicpaconnectproduct.model.ProductSelector;
import com.lorriria.gss.sicpaconnectproduct.model.SelectorField;
import com.lorriria.gss.sicpaconnectproduct.ui.MainActivity;
import com.lorriria.gss.sicpaconnectproduct.ui.ScanSelectorTemplate;
import com.lorriria.gss.sicpaconnectproduct.ui.information.informationElement.BaseSection;
import com.lorriria.gss.sicpaconnectproduct.ui.information.informationElement.SectionElement;
import com.lorriria.gss.sicpaconnectproduct.utils.SharedPreferenceSDK;
import com.lorriria.gss.sicpaconnectproduct.utils.SharedPreferenceStore;

public class ScanSelectorFragment extends Fragment {
    public static final String CLASSNAME = ScanSelectorFragment.class.getSimpleName();
    private FragmentScanSelectorBinding binding;

    /**
     * Takes no arguments, because all configuration is read from shared preferences in
     * onCreateView.
     */
    public static ScanSelectorFragment newInstance() {
        return new ScanSelectorFragment();
    }

    /**
     * The selector is a screen of MainActivity, which opens on it when the selector is enabled.
     */
    public static void start(Context context) {
        MainActivity.start(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentScanSelectorBinding.inflate(inflater, container, false);
        LinearLayout scanSelectorFragmentView = binding.getRoot();
        BaseSection baseSection = new BaseSection();
        SectionElement sectionElement = new SectionElement(getContext());
        // A missing selector, or one with no fields, is treated as a configuration error:
        // onCreateView throws JsonIOException instead of showing an empty picker.
        ProductSelector productSelector = ProductSelector.fromJson(SharedPreferenceStore.getValue(getContext(), "sconnect.v2.productSelector", null));
        //noinspection ConstantConditions
        if (productSelector == null || productSelector.getFields().isEmpty())
            throw new JsonIOException("ProductSelector shouldn't be null, at least 1 default product selection must be configured. Please check product_selection_config.json");
        // Fields are handled in list order. addingElement returns the same SectionElement, so all
        // templates end up in one section.
        for(int i =0; i<productSelector.getFields().size(); i++){
            sectionElement = addingElement(sectionElement, productSelector.getFields().get(i));
        }
        baseSection.addSection(sectionElement);
        baseSection.createViews(binding.baseContainer);
        return scanSelectorFragmentView;
    }

    /**
     * The chosen field is saved as JSON before any navigation. MANUAL opens ManualEntryActivity
     * with true. Any other type casts the host to MainActivity, so this fragment must live inside
     * MainActivity; with no host, only the choice is saved.
     */
    private ActionButtonCallback scannerCallback = field -> {
        SharedPreferenceSDK.setProductTypeSelected(getContext(), field.toJson());
        if (DetectableSymbolConnectEnum.MANUAL.getType().equals(field.getSymbolType())) {
            ManualEntryActivity.start(getContext(), true);
        } else if (getActivity() != null) {
            ((MainActivity) getActivity()).updateFragmentInViewPager(DefaultBlankFragment.newInstance());
        }
    };

    private SectionElement addingElement(SectionElement sectionElement, SelectorField selectorField){
        // Enum.valueOf throws IllegalArgumentException for a symbol type missing from the enum. QR
        // fields get a template only for the scanner names "FPQR" or "NSQR", matched
        // case-sensitively, and other QR names add nothing. Each template's background is found by
        // drawable name through getIdentifier, which returns 0 when no drawable has that name.
        // Without a context, or for an enum value with no case, nothing is added.
        DetectableSymbolConnectEnum symbolConnectEnum = DetectableSymbolConnectEnum.valueOf(selectorField.getSymbolType());
        switch (symbolConnectEnum) {
            case QR:
                if(getContext()!=null) {
                    if (selectorField.getScannerName().equals("FPQR")) {
                        sectionElement.addElement(new ScanSelectorTemplate(getContext(), getString(R.string.qr_scan), binding.baseContainer, R.layout.scan_selector_template, getResources().getIdentifier(selectorField.getBgImage(), "drawable", getContext().getPackageName()), scannerCallback, selectorField));
                    } else if (selectorField.getScannerName().equals("NSQR")) {
                        sectionElement.addElement(new ScanSelectorTemplate(getContext(), getString(R.string.sicpasmart_scan), binding.baseContainer, R.layout.scan_selector_template, getResources().getIdentifier(selectorField.getBgImage(), "drawable", getContext().getPackageName()), scannerCallback, selectorField));
                    }

                }
                break;
            case DMX:
                if(getContext()!=null)
                    sectionElement.addElement(new ScanSelectorTemplate(getContext(), getString(R.string.dm_scan), binding.baseContainer, R.layout.scan_selector_template, getResources().getIdentifier(selectorField.getBgImage(), "drawable", getContext().getPackageName()), scannerCallback, selectorField));
                break;
            case HRC:
                if(getContext()!=null)
                    sectionElement.addElement(new ScanSelectorTemplate(getContext(), getString(R.string.hrc_scan), binding.baseContainer, R.layout.scan_selector_template, getResources().getIdentifier(selectorField.getBgImage(), "drawable", getContext().getPackageName()), scannerCallback, selectorField));
                break;
            case MANUAL:
                if(getContext()!=null)
                    sectionElement.addElement(new ScanSelectorTemplate(getContext(), getString(R.string.manual_code_entry), binding.baseContainer, R.layout.scan_selector_template, getResources().getIdentifier(selectorField.getBgImage(), "drawable", getContext().getPackageName()), scannerCallback, selectorField));
                break;
        }
        return sectionElement;
    }
}
