/*
 * Lists service packages grouped by category inside a fragment, in one of two modes chosen from
 * its arguments. In booking mode each tile has add and minus controls; the quantity is restored
 * from BookingActivity.merchantDatabase, each change is written back, and the
 * BookingSelectServiceFrag in the activity's container is asked to recompute the bill. Otherwise
 * tiles only show names and prices. Both modes filter by gender and reveal a category header only
 * once a package in it is shown.
 */
package in.evsatra.zaloonzcustomer.saloon;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.evsatra.zaloonzcustomer.R;
import in.evsatra.zaloonzcustomer.bean.PackageBean;

import java.util.ArrayList;
import java.util.HashMap;

public class PackageFrag extends Fragment{
    private View rootView;
    private Context mContext;
    /**
     * Maps a category name to its packages. Because it is a HashMap, header order follows its key
     * iteration order, which is not fixed.
     */
    private HashMap<String, ArrayList<PackageBean>> packageMap;
    private LayoutInflater inflater;
    private LinearLayout parent;

    /**
     * The framework recreates fragments through a public no-argument constructor, so all input
     * comes through getArguments.
     */
    public PackageFrag() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_package,container, false);
        this.inflater = inflater;
        parent=(LinearLayout)rootView.findViewById(R.id.ll);
        // Arguments must be set. If "packageMap" is absent, the builders add nothing; gender
        // defaults to "Both" (no filtering) and isBook to false (read-only tiles).
        Bundle bundle = this.getArguments();
        packageMap = (HashMap<String, ArrayList<PackageBean>>) bundle.getSerializable("packageMap");
        String gender = bundle.getString("gender", "Both");
        boolean isBook = bundle.getBoolean("isBook", false);
        if (isBook) {
            setServices(gender);
        } else {
            setServicesNoBook(gender);
        }
        return rootView;
    }

    private void setServices(String setForGender) {
        parent.removeAllViews();
        if(packageMap!=null) {
            for (String key : packageMap.keySet()) {
                //Header for service category
                TextView textView = new TextView(mContext);
                textView.setText(key);
                textView.setAllCaps(true);
                textView.setPadding(20, 5, 0, 5);
                parent.addView(textView);
                // The header starts hidden and the first package that passes the filter reveals
                // it, so a category with no match keeps an invisible header.
                textView.setVisibility(View.GONE);
                //Individual items
                ArrayList<PackageBean> list = packageMap.get(key);
                for (final PackageBean bean : list) {
                    // The tile is inflated before the gender check; because attachToRoot is false,
                    // a skipped tile is never added.
                    final CardView tile = (CardView) inflater.inflate(R.layout.package_rate_tile, parent, false);
                    String gender=bean.getGender();
                    // Only the exact string "Both" disables filtering; any other value must match
                    // the package gender ignoring case, e.g. "male" matches "Male".
                    if (!setForGender.equals("Both") && !setForGender.equalsIgnoreCase(gender)) {
                        continue;
                    }
                    if (textView.getVisibility() == View.GONE) {
                        textView.setVisibility(View.VISIBLE);
                    }
                    TextView service_name=(TextView) tile.findViewById(R.id.service_name);
                    service_name.setText(bean.getPackageName());

                    TextView genderTv=(TextView) tile.findViewById(R.id.gender);
                    genderTv.setText("("+gender+")");

                    TextView offline_price=(TextView) tile.findViewById(R.id.offline_price);
                    offline_price.setText("Rs."+bean.getPrevAmt()+"/-");

                    TextView online_price=(TextView) tile.findViewById(R.id.online_price);
                    online_price.setText("Rs."+bean.getChargedAmt()+"/-");

                    TextView services=(TextView)tile.findViewById(R.id.services);
                    // Removes every double quote, e.g. "Cut","Spa" becomes Cut,Spa.
                    String servicesStr=bean.getServicesStr().replaceAll("\"","");
                    services.setText(servicesStr);

                    // Equal amounts mean no reduction, so only the online price is shown, e.g. 300
                    // and 300.
                    if(bean.getPrevAmt()==bean.getChargedAmt())
                        tile.findViewById(R.id.offline_price).setVisibility(View.GONE);
                    //Fetch previous count
                    int prevCount=BookingActivity.merchantDatabase.getItemCount(bean.getPackageId());
                    if(prevCount>0){
                        TextView qtyTv=(TextView)tile.findViewById(R.id.qty);
                        bean.setCount(prevCount);
                        tile.findViewById(R.id.minusIV).setVisibility(View.VISIBLE);
                        qtyTv.setText(""+prevCount);
                    }
                    tile.findViewById(R.id.addIV).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            addClick(tile,bean);
                        }
                    });
                    tile.findViewById(R.id.minusIV).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            minusClick(tile,bean);
                        }
                    });
                    parent.addView(tile);
                }
            }
        }
    }

    /**
     * An empty quantity field means nothing is selected, so the first tap sets 1 and reveals
     * minus; otherwise the shown number is parsed and incremented, e.g. "2" becomes 3. The updated
     * bean is then passed to insertRecordIntoBucket and the bill refreshed.
     */
    private void addClick(CardView tile,PackageBean bean){
        TextView qtyTv = (TextView) tile.findViewById(R.id.qty);
        if (TextUtils.isEmpty(String.valueOf(qtyTv.getText()))) {
            tile.findViewById(R.id.minusIV).setVisibility(View.VISIBLE);
            bean.setCount(1);
            qtyTv.setText("1");
        } else {
            bean.setCount(Integer.parseInt(qtyTv.getText().toString()) + 1);
            qtyTv.setText(""+bean.getCount());
        }
        BookingActivity.merchantDatabase.insertRecordIntoBucket(null,bean,null);
        setBillDetails();
    }

    /**
     * At "1" the count becomes 0, the field is cleared with hint "Add" and minus hidden, which is
     * the empty state addClick expects; larger values are parsed and decremented, e.g. "3" becomes
     * 2. The bean, including a count of 0, is passed to insertRecordIntoBucket.
     */
    private void minusClick(CardView tile, PackageBean bean){
        TextView qtyTv = (TextView) tile.findViewById(R.id.qty);
        String prevCount = String.valueOf(qtyTv.getText());
        if (prevCount.equals("1")) {
            tile.findViewById(R.id.minusIV).setVisibility(View.GONE);
            bean.setCount(0);
            qtyTv.setText("");
            qtyTv.setHint("Add");
        }
        else{
            bean.setCount(Integer.parseInt(qtyTv.getText().toString()) - 1);
            qtyTv.setText(""+bean.getCount());
        }
        BookingActivity.merchantDatabase.insertRecordIntoBucket(null,bean,null);
        setBillDetails();
    }

    private void setBillDetails() {
        // Requires the fragment in R.id.container of the host activity to be a
        // BookingSelectServiceFrag, since the result is cast and called directly.
        BookingSelectServiceFrag bookingSelectServiceFrag = (BookingSelectServiceFrag) this.getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
        bookingSelectServiceFrag.setBillDetails();
    }

    /**
     * Read-only variant for isBook false: same grouping, header and price rules, but it uses
     * booking_service_tile, hides itemCount, and adds no listeners or database lookups.
     */
    private void setServicesNoBook(String setForGender){
        parent.removeAllViews();
        if(packageMap!=null) {
            for (String key : packageMap.keySet()) {
                //Header for service category
                TextView textView = new TextView(mContext);
                textView.setText(key);
                textView.setAllCaps(true);
                textView.setPadding(20, 5, 0, 5);
                parent.addView(textView);
                textView.setVisibility(View.GONE);
                //Individual items
                ArrayList<PackageBean> list = packageMap.get(key);
                for (final PackageBean bean : list) {
                    final CardView tile = (CardView) inflater.inflate(R.layout.booking_service_tile, parent, false);
                    String gender=bean.getGender();
                    if (setForGender.equals("Both") || setForGender.equalsIgnoreCase(gender)) {
                        if (textView.getVisibility() == View.GONE) {
                            textView.setVisibility(View.VISIBLE);
                        }
                        TextView service_name=(TextView) tile.findViewById(R.id.service_name);
                        service_name.setText(bean.getPackageName());

                        TextView genderTv=(TextView) tile.findViewById(R.id.gender);
                        genderTv.setText("("+gender+")");

                        TextView offline_price=(TextView) tile.findViewById(R.id.offline_price);
                        offline_price.setText("Rs."+bean.getPrevAmt()+"/-");

                        TextView online_price=(TextView) tile.findViewById(R.id.online_price);
                        online_price.setText("Rs."+bean.getChargedAmt()+"/-");

                        tile.findViewById(R.id.itemCount).setVisibility(View.GONE);
                        if(bean.getPrevAmt()==bean.getChargedAmt())
                            tile.findViewById(R.id.offline_price).setVisibility(View.GONE);

                        parent.addView(tile);
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Header TextViews in both builders are created with this context, which is set before
        // onCreateView runs.
        mContext=context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
