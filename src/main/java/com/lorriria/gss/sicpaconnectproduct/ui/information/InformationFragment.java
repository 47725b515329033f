/*
 * Builds the information screen from two sections handed to a BaseSection. One is an about section
 * with an image-and-text template; the other is a terms of use action whose callback opens
 * TermsAndConditionActivity in info-screen mode. BaseSection then creates their views inside the
 * binding's base container. After that, the fragment fills in the app version text and the version
 * of the locally stored stamp configuration, read through Realm.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.information;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lorriria.gss.sicpaconnectproduct.BaseApplication;
import com.lorriria.gss.sicpaconnectproduct.R;
import com.lorriria.gss.sicpaconnectproduct.database.RealmHelper;
import com.lorriria.gss.sicpaconnectproduct.databinding.FragmentInformationBinding;
import com.lorriria.gss.sicpaconnectproduct.model.InitialStampConfiguration;
import com.lorriria.gss.sicpaconnectproduct.ui.information.informationElement.BaseSection;
import com.lorriria.gss.sicpaconnectproduct.ui.information.informationElement.CustomTemplateController;
import com.lorriria.gss.sicpaconnectproduct.ui.information.informationElement.SectionElement;
import com.lorriria.gss.sicpaconnectproduct.ui.information.informationElement.TemplateAController;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Objects;

public class InformationFragment extends Fragment {

    public static final String CLASSNAME = InformationFragment.class.getSimpleName();


    private FragmentInformationBinding binding;
    private Realm realmInstance;

    public static InformationFragment newInstance() {
        return new InformationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentInformationBinding.inflate(inflater, container, false);
        View view = binding.getRoot();
        // Must be set before setStampConfigVersion runs, since that query uses this instance.
        realmInstance = BaseApplication.getInstance().getRealmInstance();
        BaseSection baseSection = new BaseSection();

        //1- Configure your information section and calling the base Section.
        SectionElement sectionElement = new SectionElement(view.getContext(), getString(R.string.about_lorriria_connect, getString(R.string.app_name)));

        //2- Adding the first automatic section.
        sectionElement.addElement(new TemplateAController(view.getContext(), getString(R.string.empower_citizens_to_verify_tax_compliance), getString(R.string.info_paragraph_1, getString(R.string.app_name), getString(R.string.app_name)), R.drawable.info_header, R.layout.info_main_image_with_detail_bottom, true));

        //3- Adding a custom controller with a action button- Term of use
        SectionElement sectionTermOfUse = new SectionElement(view.getContext());
        sectionTermOfUse.addElement(new CustomTemplateController(view.getContext(), getActivity().getString(R.string.terms_of_use), R.layout.custom_action_template, termOfUseCallback));

        // Both sections are added before createViews, which builds them into baseContainer in one
        // pass.
        baseSection.addSection(sectionElement);
        baseSection.addSection(sectionTermOfUse);

        baseSection.createViews(binding.baseContainer);


        binding.version.setText(getString(R.string.version) + " 1.8.0");
        setStampConfigVersion();
        return view;
    }

    /**
     * Shows the version of the first stored stamp configuration. When nothing is stored, the text
     * view keeps whatever the layout gives it.
     */
    private void setStampConfigVersion() {
        final RealmResults<InitialStampConfiguration> initialStampConfigurations = RealmHelper.queryStampConfigurations(realmInstance);
        if (initialStampConfigurations.size() > 0) {
            String stampVersion = Objects.toString(Objects.requireNonNull(initialStampConfigurations.first()).getVersion());
            binding.txtStampConfigVersion.setText(stampVersion);
        }
    }

    /**
     * Created with the fragment instance, so it already exists when onCreateView passes it to the
     * controller. Passing FROM_INFO_SCREEN makes the terms screen hide its agree button and show
     * up navigation.
     */
    CustomTemplateController.ActionButtonCallback termOfUseCallback = new CustomTemplateController.ActionButtonCallback() {
        @Override
        public void onClick(View view) {
            TermsAndConditionActivity.start(getActivity(), getActivity().getResources().getString(R.string.term_of_use_file), getActivity().getString(R.string.terms_of_use), TermsAndConditionActivity.FROM_INFO_SCREEN);
        }
    };


}
