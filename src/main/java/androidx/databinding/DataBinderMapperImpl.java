package androidx.databinding;

import android.view.View;

import com.belravel.nba.mobileapp.databinding.PromotionsOfferButtonBinding;
import com.belravel.nba.mobileapp.databinding.PromotionsOfferDetailPageBinding;
import com.belravel.nfl.bears.R;

/**
 * What the data-binding compiler generates beside the app (the build has no such compiler):
 * DataBindingUtil's map from a layout to its binding class.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        switch (layoutId) {
            case R.layout.promotions_offer_detail_page:
                return new PromotionsOfferDetailPageBinding(component, view);
            case R.layout.promotions_offer_button:
                return new PromotionsOfferButtonBinding(component, view);
            default:
                return null;
        }
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
