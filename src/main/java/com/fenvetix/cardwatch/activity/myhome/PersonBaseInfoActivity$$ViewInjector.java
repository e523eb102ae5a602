/*
 * Binds the four profile rows of PersonBaseInfoActivity. inject looks up each required view by id,
 * stores it in the matching activity field and attaches a click listener that forwards to the
 * activity's onClick. reset clears those fields. The Object overloads satisfy ButterKnife.Injector
 * by casting the target and delegating to the typed versions. The four listener classes differ
 * only in name, and each extends ButterKnife's DebouncingOnClickListener, so rapid repeated clicks
 * are dropped before doClick runs.
 */
package com.fenvetix.cardwatch.activity.myhome;

import android.view.View;

import butterknife.ButterKnife;

import com.fenvetix.cardwatch.R;
import com.fenvetix.ui.component.LabelItemView;
import butterknife.internal.DebouncingOnClickListener;

public class PersonBaseInfoActivity$$ViewInjector
    implements ButterKnife.Injector
{

    public PersonBaseInfoActivity$$ViewInjector()
    {
    }

    public void inject(ButterKnife.Finder finder, PersonBaseInfoActivity target, Object source)
    {
        // findRequiredView fails with the given description if the id is missing from the source.
        // The local view variable is reused for each of the four rows.
        View view = (View)finder.findRequiredView(source, R.id.lbsex, "field 'lbsex' and method 'onClick'");
        target.sexItem = (LabelItemView)view;
        view.setOnClickListener(new SexClickListener(this, target));
        view = (View)finder.findRequiredView(source, R.id.lbheight, "field 'lbheight' and method 'onClick'");
        target.heightItem = (LabelItemView)view;
        view.setOnClickListener(new HeightClickListener(this, target));
        view = (View)finder.findRequiredView(source, R.id.lbweight, "field 'lbweight' and method 'onClick'");
        target.weightItem = (LabelItemView)view;
        view.setOnClickListener(new WeightClickListener(this, target));
        view = (View)finder.findRequiredView(source, R.id.lbbirthday, "field 'lbbirthday' and method 'onClick'");
        target.birthdayItem = (LabelItemView)view;
        view.setOnClickListener(new BirthdayClickListener(this, target));
    }

    @Override
    public void inject(ButterKnife.Finder finder, Object target, Object source)
    {
        // The cast throws ClassCastException if the target is not a PersonBaseInfoActivity.
        inject(finder, (PersonBaseInfoActivity)target, source);
    }

    /**
     * Only the four view fields are nulled; the click listeners stay attached to the views
     * themselves.
     */
    public void reset(PersonBaseInfoActivity target)
    {
        target.sexItem = null;
        target.heightItem = null;
        target.weightItem = null;
        target.birthdayItem = null;
    }

    @Override
    public void reset(Object target)
    {
        reset((PersonBaseInfoActivity)target);
    }

    private static final class SexClickListener extends DebouncingOnClickListener
    {
        final PersonBaseInfoActivity$$ViewInjector injector;
        final PersonBaseInfoActivity activity;

        /**
         * The debouncing base class calls this instead of onClick. Passing the view on lets the
         * activity switch on its id to tell the four rows apart.
         */
        @Override
        public final void doClick(View view)
        {
            activity.onClick(view);
        }

        SexClickListener(PersonBaseInfoActivity$$ViewInjector injector, PersonBaseInfoActivity activity)
        {
            super();
            this.injector = injector;
            this.activity = activity;
        }
    }

    private static final class HeightClickListener extends DebouncingOnClickListener
    {
        final PersonBaseInfoActivity$$ViewInjector injector;
        final PersonBaseInfoActivity activity;

        @Override
        public final void doClick(View view)
        {
            activity.onClick(view);
        }

        HeightClickListener(PersonBaseInfoActivity$$ViewInjector injector, PersonBaseInfoActivity activity)
        {
            super();
            this.injector = injector;
            this.activity = activity;
        }
    }

    private static final class WeightClickListener extends DebouncingOnClickListener
    {
        final PersonBaseInfoActivity$$ViewInjector injector;
        final PersonBaseInfoActivity activity;

        @Override
        public final void doClick(View view)
        {
            activity.onClick(view);
        }

        WeightClickListener(PersonBaseInfoActivity$$ViewInjector injector, PersonBaseInfoActivity activity)
        {
            super();
            this.injector = injector;
            this.activity = activity;
        }
    }

    private static final class BirthdayClickListener extends DebouncingOnClickListener
    {
        final PersonBaseInfoActivity$$ViewInjector injector;
        final PersonBaseInfoActivity activity;

        @Override
        public final void doClick(View view)
        {
            activity.onClick(view);
        }

        BirthdayClickListener(PersonBaseInfoActivity$$ViewInjector injector, PersonBaseInfoActivity activity)
        {
            super();
            this.injector = injector;
            this.activity = activity;
        }
    }
}
