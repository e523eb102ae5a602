package com.fenvetix.cardwatch.activity.myhome;

import android.view.View;

import butterknife.ButterKnife;

import com.fenvetix.cardwatch.R;
import com.fenvetix.ui.component.LabelItemView;
import butterknife.internal.DebouncingOnClickListener;

/**
 * Binds the four LabelItemView rows and their click listeners. It is used by ButterKnife.inject in
 * onCreateActivity.
 */
public class PersonBaseInfoActivity$$ViewInjector
    implements ButterKnife.Injector
{

    public PersonBaseInfoActivity$$ViewInjector()
    {
    }

    public void inject(ButterKnife.Finder finder, PersonBaseInfoActivity personbaseinfoactivity, Object obj)
    {
        // findRequiredView fails with the given description if the view is missing from the
        // layout, so all four ids must exist in myhome_personbaseinfo.
        View view = (View)finder.findRequiredView(obj, R.id.lbsex, "field 'lbsex' and method 'onClick'");
        personbaseinfoactivity.sexItem = (LabelItemView)view;
        view.setOnClickListener(new SexClickListener(this, personbaseinfoactivity));
        view = (View)finder.findRequiredView(obj, R.id.lbheight, "field 'lbheight' and method 'onClick'");
        personbaseinfoactivity.heightItem = (LabelItemView)view;
        view.setOnClickListener(new HeightClickListener(this, personbaseinfoactivity));
        view = (View)finder.findRequiredView(obj, R.id.lbweight, "field 'lbweight' and method 'onClick'");
        personbaseinfoactivity.weightItem = (LabelItemView)view;
        view.setOnClickListener(new WeightClickListener(this, personbaseinfoactivity));
        view = (View)finder.findRequiredView(obj, R.id.lbbirthday, "field 'lbbirthday' and method 'onClick'");
        personbaseinfoactivity.birthdayItem = (LabelItemView)view;
        view.setOnClickListener(new BirthdayClickListener(this, personbaseinfoactivity));
    }

    @Override
    public void inject(ButterKnife.Finder finder, Object obj, Object obj1)
    {
        inject(finder, (PersonBaseInfoActivity)obj, obj1);
    }

    /**
     * Clears the bound views. Any later click handler that touches them would then hit null.
     */
    public void reset(PersonBaseInfoActivity personbaseinfoactivity)
    {
        personbaseinfoactivity.sexItem = null;
        personbaseinfoactivity.heightItem = null;
        personbaseinfoactivity.weightItem = null;
        personbaseinfoactivity.birthdayItem = null;
    }

    @Override
    public void reset(Object obj)
    {
        reset((PersonBaseInfoActivity)obj);
    }

    /**
     * Click listener bound to the sex row. It forwards to the activity's onClick.
     */
    private static final class SexClickListener extends DebouncingOnClickListener
    {
        final PersonBaseInfoActivity$$ViewInjector injector;
        final PersonBaseInfoActivity activity;

        @Override
        public final void doClick(View view)
        {
            activity.onClick(view);
        }

        SexClickListener(PersonBaseInfoActivity$$ViewInjector personbaseinfoactivity$$viewinjector, PersonBaseInfoActivity personbaseinfoactivity)
        {
            super();
            injector = personbaseinfoactivity$$viewinjector;
            activity = personbaseinfoactivity;
        }
    }

    /**
     * Click listener bound to the height row. It forwards to the activity's onClick.
     */
    private static final class HeightClickListener extends DebouncingOnClickListener
    {
        final PersonBaseInfoActivity$$ViewInjector injector;
        final PersonBaseInfoActivity activity;

        @Override
        public final void doClick(View view)
        {
            activity.onClick(view);
        }

        HeightClickListener(PersonBaseInfoActivity$$ViewInjector personbaseinfoactivity$$viewinjector, PersonBaseInfoActivity personbaseinfoactivity)
        {
            super();
            injector = personbaseinfoactivity$$viewinjector;
            activity = personbaseinfoactivity;
        }
    }

    /**
     * Click listener bound to the weight row. It forwards to the activity's onClick.
     */
    private static final class WeightClickListener extends DebouncingOnClickListener
    {
        final PersonBaseInfoActivity$$ViewInjector injector;
        final PersonBaseInfoActivity activity;

        @Override
        public final void doClick(View view)
        {
            activity.onClick(view);
        }

        WeightClickListener(PersonBaseInfoActivity$$ViewInjector personbaseinfoactivity$$viewinjector, PersonBaseInfoActivity personbaseinfoactivity)
        {
            super();
            injector = personbaseinfoactivity$$viewinjector;
            activity = personbaseinfoactivity;
        }
    }

    /**
     * Click listener bound to the birthday row. It forwards to the activity's onClick.
     */
    private static final class BirthdayClickListener extends DebouncingOnClickListener
    {
        final PersonBaseInfoActivity$$ViewInjector injector;
        final PersonBaseInfoActivity activity;

        @Override
        public final void doClick(View view)
        {
            activity.onClick(view);
        }

        BirthdayClickListener(PersonBaseInfoActivity$$ViewInjector personbaseinfoactivity$$viewinjector, PersonBaseInfoActivity personbaseinfoactivity)
        {
            super();
            injector = personbaseinfoactivity$$viewinjector;
            activity = personbaseinfoactivity;
        }
    }
}
