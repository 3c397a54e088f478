package com.landeza.paipaicar.profile;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.landeza.paipaicar.R;
import com.landeza.paipaicar.Steps;
import com.landeza.paipaicar.TestSupport;
import com.landeza.paipaicar.ui.account.MyCarGarageActivity;
import com.landeza.paipaicar.ui.account.ScanInfoActivity;
import com.landeza.paipaicar.ui.account.SetActivity;
import com.landeza.paipaicar.ui.account.fragment.ThreeFragment;
import com.landeza.paipaicar.ui.main.MainActivity;

import standin.Model;

/** The profile area's steps: the settings screen and the garage's comments as the app reaches them. */
final class ProfileSteps {

    private ProfileSteps() {
    }

    /**
     * The settings screen as the app reaches it: home's garage, its "被赞" tab, a like's row
     * (that liker's car page), then the car page's left menu item. The car must have a like.
     */
    static SetActivity settings(Model.Member me) {
        MainActivity main = TestSupport.launchAs(me).get();
        main.findViewById(R.id.main_iv_garage).performClick();
        MyCarGarageActivity g = Steps.follow(main, MyCarGarageActivity.class);
        ((ViewPager) g.findViewById(R.id.viewpager)).setCurrentItem(2);
        // The loop keeps the last ThreeFragment it finds. If the pager has not attached one, likes
        // stays null and the next line throws NullPointerException.
        ThreeFragment likes = null;
        for (Fragment f : g.getSupportFragmentManager().getFragments()) {
            likes = f instanceof ThreeFragment ? (ThreeFragment) f : likes;
        }
        RecyclerView list = (RecyclerView) likes.getView().findViewById(R.id.recyclerView);
        // The likes list fills asynchronously, and it stays empty unless the member's car has a
        // like. Callers must add one first, as SettingsTest.setUp does.
        TestSupport.waitFor("a like in the garage", () -> Steps.row(list, 0) != null);
        Steps.row(list, 0).performClick();
        ScanInfoActivity car = Steps.follow(g, ScanInfoActivity.class);
        car.findViewById(R.id.ll_left_menu_set).performClick();
        return Steps.follow(car, SetActivity.class);
    }

    /** Home's garage icon: the member's garage once its first tab lists a comment. */
    static MyCarGarageActivity garage(MainActivity main) {
        main.findViewById(R.id.main_iv_garage).performClick();
        MyCarGarageActivity g = Steps.follow(main, MyCarGarageActivity.class);
        // The comment list loads asynchronously. Callers may use firstComment right away because
        // this waits for its first row.
        TestSupport.waitFor("a comment in the garage", () -> firstComment(g) != null);
        return g;
    }

    /** The first row of the garage's comment list (its first tab). */
    static View firstComment(MyCarGarageActivity g) {
        // The likes tab's list uses the same id. This relies on the first match in the view tree
        // being the first tab's list.
        return Steps.row((RecyclerView) g.findViewById(R.id.recyclerView), 0);
    }
}
