/*
 * Lets the user pick search filters (gender, work type, age, height and weight) and returns them
 * to the caller as result extras. onCreate reads the previous choices and the reveal start point
 * from the launching intent, and a reveal animation starts on the first draw. It then takes the
 * option lists from SystemConfig, fetching them over HTTP when nothing is cached. Click listeners
 * are attached and previous choices shown only after those lists load, because label lookup walks
 * them. Each filter is a string code or option id, and null means no restriction.
 */
package cn.xm.djs.booking;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import cn.xm.djs.BaseActivity;
import cn.xm.djs.R;
import cn.xm.djs.bean.SystemItem;
import cn.xm.djs.helper.BooleanCallback;
import cn.xm.djs.helper.IntCallback;
import cn.xm.djs.helper.ItemsSelectDialog;
import cn.xm.djs.helper.SystemConfig;
import cn.xm.djs.utils.HttpUtils_2;
import cn.xm.djs.widget.RevealBackgroundView;

import java.util.ArrayList;
import java.util.List;

public class AdvanceSearchActivity extends BaseActivity implements View.OnClickListener{

    private RevealBackgroundView revealBackgroundView;
    private View toolbar;
    private View contentView;

    /**
     * Screen point from the location extra, passed to the reveal view as the place where the
     * animation starts.
     */
    private int[] startLocation;
    int colorWhite;
    int colorDark;

    private  List<SystemItem> ageItems;
    private  List<SystemItem> heightItems;
    private  List<SystemItem> weightItems;

    private TextView tvAge;
    private TextView tvHeight;
    private TextView tvWeight;
    private TextView boy;
    private TextView girl;
    private TextView genderUnspecific;

    private TextView tvWorkType;

    private String gender; //前女后男 0，1
    private String workType; //全职1，兼职0
    private String weight; //value 为相关的id
    private String age;
    private String height;


    /**
     * Label shown for any open filter. getArrayValues puts it at index 0 of every option list,
     * which is why dialog positions are shifted by one when mapped to ids.
     */
    private static final String UNSPACIFICSTRING = "不限";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance_search);

        // Keys missing from the extras give null from getString, and the rest of the screen reads
        // that as no restriction.
        Bundle bundle = getIntent().getExtras();

        startLocation = bundle.getIntArray("location");
        workType = bundle.getString("workType");
        weight = bundle.getString("weight");
        age = bundle.getString("age");
        height = bundle.getString("height");
        gender = bundle.getString("gender");


        // initUI must run first so the text views exist before getSystemConfig, which may call
        // getConfigData at once and write to them.
        initUI();
        getSystemConfig();

    }

    private void initUI() {
        colorWhite= Color.WHITE;
        // Unselected gender text color, restored by clearBackground.
        colorDark = getResources().getColor(R.color.text_color);

        tvWorkType = (TextView) findViewById(R.id.workType);

        tvWeight = (TextView) findViewById(R.id.weight);
        tvAge = (TextView) findViewById(R.id.age);
        tvHeight = (TextView) findViewById(R.id.height);

        genderUnspecific = (TextView)findViewById(R.id.genderUnspecific);
        girl = (TextView) findViewById(R.id.girl);
        boy = (TextView) findViewById(R.id.boy);

        contentView = findViewById(R.id.contentView);
        toolbar = findViewById(R.id.toolbar);

        revealBackgroundView = (RevealBackgroundView) findViewById(R.id.revealBackgroundView);
        // Waits for the first pre-draw so the reveal view has its size, then unregisters so the
        // animation starts once. Returning true lets that frame draw.
        revealBackgroundView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                revealBackgroundView.getViewTreeObserver().removeOnPreDrawListener(this);
                revealBackgroundView.startAnimFromLocation(startLocation);
                return true;
            }
        });

        revealBackgroundView.setOnStateChangeListener(new RevealBackgroundView.OnStateChangeListener() {
            @Override
            public void onStateChange(int state) {
                // The content view is made visible only when the reveal reports that it has
                // finished.
                if (state == RevealBackgroundView.STATE_FINISHED) {
                    contentView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Syncs the labels and the gender highlight with the current fields. The age, weight and
     * height lists must already be loaded. An id not found in its list makes getValueById return
     * null, and that null is set as the label. A non-empty gender other than 0 or 1 leaves the
     * highlight unchanged.
     */
    private void initLastSelectedCondition(){
        if(TextUtils.isEmpty(gender)){
            setSelectItemBackground(genderUnspecific);
        }else if(gender.equals("0")){
            setSelectItemBackground(girl);
        }else if(gender.equals("1")){
            setSelectItemBackground(boy);
        }

        if(TextUtils.isEmpty(workType)){
            tvWorkType.setText(UNSPACIFICSTRING);
        }else if(workType.equals("1")){//全职
            tvWorkType.setText("全职");
        }else if(workType.equals("0")){//兼职
            tvWorkType.setText("兼职");
        }

        if(TextUtils.isEmpty(age)){
            tvAge.setText(UNSPACIFICSTRING);
        }else{
            tvAge.setText(getValueById(age , ageItems));
        }
        if(TextUtils.isEmpty(weight)){
            tvWeight.setText(UNSPACIFICSTRING);
        }else{
            tvWeight.setText(getValueById(weight  ,weightItems));
        }
        if(TextUtils.isEmpty(height)){
            tvHeight.setText(UNSPACIFICSTRING);
        }else{
            tvHeight.setText(getValueById(height ,heightItems));
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }



    /**
     * Called only from getConfigData, so taps made before the option lists load do nothing. The
     * submit view resets the filters, while the button view returns them.
     */
    private void setClickListener(){
        findViewById(R.id.back_icon).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        findViewById(R.id.llWorkType).setOnClickListener(this);
        findViewById(R.id.llWeight).setOnClickListener(this);
        findViewById(R.id.llAge).setOnClickListener(this);
        findViewById(R.id.llHeight).setOnClickListener(this);
        findViewById(R.id.button).setOnClickListener(this);

        genderUnspecific.setOnClickListener(this);
        girl.setOnClickListener(this);
       boy.setOnClickListener(this);

    }

    private void getSystemConfig(){
        // Cached config is used directly. Otherwise the fetch callback calls getConfigData whether
        // the result is true or false.
        if(SystemConfig.getInstance().isHasData()){
            getConfigData();
        }else{
            HttpUtils_2.getSystemConfig(context, new BooleanCallback() {
                @Override
                public void onResult(boolean result) {
                    getConfigData();
                }
            });
        }
    }

    /**
     * Loads the three lists before setClickListener and initLastSelectedCondition, since both rely
     * on them.
     */
    private void getConfigData(){
        weightItems = SystemConfig.getInstance().getWeightItems();
        heightItems = SystemConfig.getInstance().getHeightItems();
        ageItems = SystemConfig.getInstance().getAgeItems();
        setClickListener();
        initLastSelectedCondition();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_icon:
                finish();
                break;
            case R.id.submit:
                resetSearchCondition();
                break;
            case R.id.genderUnspecific:
                // A null gender means no restriction; 0 and 1 follow the gender field comment.
                setSelectItemBackground(genderUnspecific);
                gender = null;
                break;
            case R.id.girl:
                setSelectItemBackground(girl);
                gender = "0";
                break;
            case  R.id.boy:
                setSelectItemBackground(boy);
                gender = "1";
                break;
            case R.id.llWorkType:
                selectWorkType();
                break;
            case R.id.llAge:
                selectAge();
                break;
            case R.id.llWeight:
                selectWeight();
                break;
            case R.id.llHeight:
                selectHeight();
                break;
            case R.id.button:
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * Dialog positions map 0 to null, 1 to "1" and 2 to "0", matching the codes in the workType
     * field comment.
     */
    private void selectWorkType(){
        final ArrayList<String> items = new ArrayList<>();
        items.add(UNSPACIFICSTRING);
        items.add("全职");
        items.add("兼职");
        IntCallback callback = new IntCallback() {
            @Override
            public void onItemSelected(int position) {
                // The label comes from the same list the dialog showed, so position indexes it
                // directly.
                tvWorkType.setText(items.get(position));
                if(position == 1){
                    workType = "1";
                }else if(position ==2){
                    workType = "0";
                }else{
                    workType = null;
                }
            }
        };
        showItemSelectedDialog("选择工作种类",items,callback);
    }

    private void selectAge(){

        // items has the no-preference label prepended and ids does not, so dialog position p maps
        // to ids.get(p - 1). For example, position 2 picks the second SystemItem's id, and
        // position 0 clears age to null.
        final ArrayList<String> items = getArrayValues(ageItems);
        final ArrayList<String> ids = getArrayKeys(ageItems);

        IntCallback callback = new IntCallback() {
            @Override
            public void onItemSelected(int position) {
                tvAge.setText(items.get(position));
                if(position>0){
                    age = ids.get(position - 1);
                }else{
                    age = null;
                }
            }
        };
        showItemSelectedDialog("选择年龄",items,callback);
    }

    private void selectHeight(){
        // Uses the same offset mapping as selectAge, over heightItems.
        final ArrayList<String> items = getArrayValues(heightItems);
        final ArrayList<String> ids = getArrayKeys(heightItems);

        IntCallback callback = new IntCallback() {
            @Override
            public void onItemSelected(int position) {
                tvHeight.setText(items.get(position));
                if(position>0){
                    height = ids.get(position - 1);
                }else{
                    height = null;
                }
            }
        };
        showItemSelectedDialog("选择身高",items,callback);
    }

    private void selectWeight(){
        // Uses the same offset mapping as selectAge, over weightItems.
        final ArrayList<String> items = getArrayValues(weightItems);
        final ArrayList<String> ids = getArrayKeys(weightItems);

        IntCallback callback = new IntCallback() {
            @Override
            public void onItemSelected(int position) {
                tvWeight.setText(items.get(position));
                if(position>0){
                    weight = ids.get(position - 1);
                }else{
                    weight = null;
                }
            }
        };
        showItemSelectedDialog("选择体重",items,callback);
    }
    /**
     * Clears all three gender views first so only the given one shows white text on the blue fill.
     */
    private void setSelectItemBackground(TextView textView){
        clearBackground();
        textView.setBackgroundResource(R.drawable.bg_blue_fill_corner);
        textView.setTextColor(colorWhite);

    }

    private void clearBackground(){
        // Resource id 0 removes the background.
        genderUnspecific.setBackgroundResource(0);
        girl.setBackgroundResource(0);
        boy.setBackgroundResource(0);
        genderUnspecific.setTextColor(colorDark);
        girl.setTextColor(colorDark);
        boy.setTextColor(colorDark);
    }


    /**
     * Passes the title and labels in a bundle to ItemsSelectDialog.newInstance. The callback's
     * position indexes this same items list, which is why callers look labels and ids up by it.
     */
    private void showItemSelectedDialog(String title, ArrayList<String> items, IntCallback callback){
        Bundle bundle = new Bundle();
        bundle.putString("title",title);
        bundle.putStringArrayList("items", items);
        ItemsSelectDialog dialog = ItemsSelectDialog.newInstance(bundle);
        dialog.setCallback(callback);
        dialog.show(getSupportFragmentManager(),"dialog");
    }

    /**
     * Ids in list order without the leading label, so the result is one shorter than
     * getArrayValues of the same list.
     */
    private ArrayList<String> getArrayKeys(List<SystemItem> items){
        final ArrayList<String> result = new ArrayList<>();
        for(SystemItem item : items){
            result.add(item.getId());
        }

        return result;
    }
    private ArrayList<String> getArrayValues(List<SystemItem> items){
        final ArrayList<String> result = new ArrayList<>();
        result.add(UNSPACIFICSTRING);
        for(SystemItem item : items){
            result.add(item.getValue());
        }
        return result;
    }

    /**
     * Linear search by id; returns null when no item matches, including for an empty list.
     */
    private String getValueById(String id , List<SystemItem> items){
        for(SystemItem item:items){
            if(item.getId().equals(id)){
                return item.getValue();
            }
        }
        return null;
    }

    /**
     * Null fields are put as null extras, so the caller reads open filters back as null.
     */
    private void submit(){
        Intent intent = new Intent();
        intent.putExtra("gender",gender);//0代表女，1代表男
        intent.putExtra("workType",workType);
        intent.putExtra("weight",weight);
        intent.putExtra("age",age);
        intent.putExtra("height",height);

        // RESULT_OK and the filters go back to the activity that started this one for a result.
        setResult(RESULT_OK,intent);
        finish();

    }
    private void showToolbar() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(toolbar, "translationY", 0);
        animator.setDuration(400);
        animator.setStartDelay(100);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                contentView.setVisibility(View.VISIBLE);
            }
        });
        animator.start();
    }

    private ViewTreeObserver.OnPreDrawListener onToolbarPredraw = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            toolbar.getViewTreeObserver().removeOnPreDrawListener(this);
            int toolbarHeight = toolbar.getHeight();
            toolbar.setTranslationY(-toolbarHeight);
            return false;
        }
    };

    /**
     * Clears every filter and redraws through initLastSelectedCondition, which then highlights the
     * unspecified gender and shows the no-preference label everywhere. The screen stays open.
     */
    private void resetSearchCondition(){
        workType = null;
        weight = null;
        age = null;
        height = null;
        gender = null;

        initLastSelectedCondition();
    }
}
