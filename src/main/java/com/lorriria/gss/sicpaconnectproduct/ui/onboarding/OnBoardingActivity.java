/*
 * Shows a swipeable onboarding slideshow built from the images of a promotion stored in shared
 * preferences, with page dots tied to the pager and a button that reads skip or done. The slider
 * adapter decides on each page change whether the button may show. Tapping the button hands off to
 * the parent activity's next screen flow and closes this one.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.lorriria.gss.sicpaconnectproduct.R;
import com.lorriria.gss.sicpaconnectproduct.databinding.ActivityOnBoardingBinding;
import com.lorriria.gss.sicpaconnectproduct.model.Promotion;
import com.lorriria.gss.sicpaconnectproduct.ui.InitialScanAndLocationActivity;
import com.lorriria.gss.sicpaconnectproduct.utils.SharedPreferenceStore;

public class OnBoardingActivity extends InitialScanAndLocationActivity {
    private ActivityOnBoardingBinding binding;

    public static void start(Context context) {
        Intent intent = new Intent(context, OnBoardingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityOnBoardingBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);

        Promotion p = Promotion.fromJson(SharedPreferenceStore.getValue(this, "promotion", ""));

        OnBoardingSliderAdapter adapter = new OnBoardingSliderAdapter(p.getImages());
        adapter.setSkipShow(p.isSwipeToEnd());
        // Runs before the adapter is attached, so the current item is 0. With a single image the
        // button therefore starts visible and already reads done.
        binding.skipBtn.setVisibility(adapter.isSkipShown(binding.viewpager.getCurrentItem()) ? View.VISIBLE : View.INVISIBLE);
        binding.skipBtn.setText(getString(((adapter.getCount() - 1) == binding.viewpager.getCurrentItem()) ? R.string.done : R.string.skip));
        binding.viewpager.setAdapter(adapter);
        binding.viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                binding.skipBtn.setVisibility(adapter.isSkipShown(i) ? View.VISIBLE : View.INVISIBLE);
                // Only reaching the last page changes the text, to done; swiping back afterwards
                // leaves it reading done.
                if ((adapter.getCount() - 1) == i) {
                    binding.skipBtn.setText(getString(R.string.done));
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        binding.dotTabs.setupWithViewPager(binding.viewpager);
    }

    public void clickingSkip(View view) {
        // finish removes onboarding from the back stack, so pressing back does not return to it.
        goToAnotherScreenFlow(true, true);
        finish();
    }
}
