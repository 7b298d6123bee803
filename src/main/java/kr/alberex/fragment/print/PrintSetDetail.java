/*
 * Shows the print options of one photo in a set and lets the user step between the photos,
 * changing each photo's size, quantity, paper, light and shot settings. onCreate reads the photo
 * paths and the per-photo option index arrays from the arguments. It then waits for the size table
 * from the server and prepares a PrintSet or CartSet fragment carrying the same arrays.
 * onCreateView shows the current photo's values, and onClick edits the arrays at the current
 * position, re-runs the fit check and redraws the preview through setBitmap. The completion button
 * swaps in the same kind of fragment with the edited arrays.
 */
package kr.alberex.fragment.print;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.alberex.R;
import kr.alberex.activity.MainFragmentActivity;
import kr.alberex.fragment.CommonFragment;
import kr.alberex.fragment.PhotoPrint;
import kr.alberex.fragment.cart.CartSet;
import kr.alberex.fragment.cart.NewCart;
import kr.alberex.fragment.service.HttpServiceTaskSizeList;
import kr.alberex.manager.PrintSetManager;
import kr.alberex.utils.BigImageTask;
import kr.alberex.utils.DebugUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrintSetDetail extends CommonFragment implements OnClickListener {

    /**
     * Tag for the debug log written at the end of every onClick.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * Decides whether an image's pixel dimensions fit the chosen print size; its answer picks the
     * text and colour of fitTv.
     */
    private final PrintSetManager psm = new PrintSetManager();

    /**
     * Per-photo option indices, each indexed by position and parallel to list. This one indexes
     * arrayOpt01 and also sizeWidthArray and sizeHeightArray, which come from the same server
     * entries.
     */
    private int[] sizePosition;
    /**
     * Index in list of the photo on screen. The arrows keep it between 0 and list.size() - 1, and
     * every option array is read at this index.
     */
    private int position;
    private int[] paperPosition;
    private int[] lightPosition;
    private int[] shotPosition;
    /**
     * Copies to print per photo. The down button never lowers it below 1; the up button has no
     * limit.
     */
    private int[] quanCount;

    private TextView sizeTv;
    private TextView paperTv;
    private TextView lightTv;
    private TextView quanTv;
    private TextView fitTv;
    private TextView shotTv;
    
    private ImageView picIv;
    
    /**
     * File paths of the photos in the set, read from the "paths" argument.
     */
    private ArrayList<String> list;

    /**
     * Labels for the pickers. arrayOpt01 holds the size names from the server; the other three
     * come from string-array resources.
     */
    private String[] arrayOpt01;
    private String[] arrayOpt02;
    private String[] arrayOpt03;
    private String[] arrayOpt04;
    
    /**
     * Filled in the same loop pass, so index i of each list describes the same size entry from the
     * server.
     */
    final ArrayList<String> sizeName = new ArrayList<String>();
    final ArrayList<String> sizeWidth = new ArrayList<String>();
    final ArrayList<String> sizeHeight = new ArrayList<String>();
    final ArrayList<String> cost = new ArrayList<String>();
    final ArrayList<String> order_num = new ArrayList<String>();
    
    String[] sizeArray;
    String[] sizeWidthArray;
    String[] sizeHeightArray;
    String[] costArray;
    String[] order_numArray;
    /**
     * Preview scale factor chosen by setBitmap from the screen width.
     */
    private double size;
    
    JSONArray jsonArray;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every per-photo array read below must hold at least list.size() entries, because each is
        // indexed by position.
        list = getArguments().getStringArrayList("paths");
        position = getArguments().getInt("position");

        sizePosition = getArguments().getIntArray("sizePosition");
        quanCount = getArguments().getIntArray("quanCount");
        paperPosition = getArguments().getIntArray("paperPosition");
        lightPosition = getArguments().getIntArray("lightPosition");
        shotPosition = getArguments().getIntArray("shotPosition");
        
        // get() waits for the task's result, so the size table is complete before onCreateView
        // binds any label or size.
        try {
            HttpServiceTaskSizeList serviceTask = new HttpServiceTaskSizeList();
            serviceTask.execute(getResources().getString(R.string.serverUrl) +
            getResources().getString(R.string.size_list));
            String result = serviceTask.get();
            // The literal text "null" means no table, and the size lists stay empty. A null result
            // throws on equals and ends up in the catch below.
            if (!result.equals("null")) {
                jsonArray = new JSONArray(result);
                for(int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    sizeName.add(obj.getString("name"));
                    
                    sizeWidth.add(obj.getString("size_width"));
                    sizeHeight.add(obj.getString("size_height"));
                    cost.add(obj.getString("cost"));
                }
            }
        } catch (Exception e) {
            // Any failure, such as malformed JSON, a missing key or a failed request, is only
            // printed. Entries added before it remain, and the fragment goes on.
            e.printStackTrace();
        }
        
        sizeArray = sizeName.toArray(new String[sizeName.size()]);
        sizeWidthArray = sizeWidth.toArray(new String[sizeWidth.size()]);
        sizeHeightArray = sizeHeight.toArray(new String[sizeHeight.size()]);
        costArray = cost.toArray(new String[cost.size()]);
        // arrayOpt01 is sizeArray itself, so an empty response leaves it empty, and that empty
        // array is what onCreateView passes to noSizeTable.
        arrayOpt01 = sizeArray;
        arrayOpt02 = mContext.getResources().getStringArray(R.array.option2);
        arrayOpt03 = mContext.getResources().getStringArray(R.array.option3);
        arrayOpt04 = mContext.getResources().getStringArray(R.array.shot_show);
        
        MainFragmentActivity.alertPosition = 1;

        // Built with the same arguments and current arrays as the completion button, then stored
        // in the static MainFragmentActivity.fragmentPosition.
        Fragment fragment;
        if (getArguments().getBoolean("isCart"))
            fragment = new CartSet();
        else
            fragment = new PrintSet();

        Bundle bundle = new Bundle();
        bundle.putString("dirName", getArguments().getString("dirName"));
        bundle.putBoolean("flag", true);
        bundle.putStringArrayList("paths", getArguments().getStringArrayList("paths"));
        bundle.putStringArrayList("dates", getArguments().getStringArrayList("dates"));

        bundle.putIntArray("sizePosition", sizePosition);
        bundle.putIntArray("quanCount", quanCount);
        bundle.putIntArray("paperPosition", paperPosition);
        bundle.putIntArray("lightPosition", lightPosition);
        bundle.putIntArray("shotPosition", shotPosition);
        bundle.putIntegerArrayList("ids", getArguments().getIntegerArrayList("ids"));

        bundle.putBoolean("isCart", getArguments().getBoolean("isCart"));

        fragment.setArguments(bundle);

        MainFragmentActivity.fragmentPosition = fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.print_set_detail, container, false);
        // When noSizeTable returns true, the bare layout is returned: no labels are filled and no
        // listeners are set, so the code below that indexes the size arrays never runs.
        if (noSizeTable(arrayOpt01, getArguments().getBoolean("isCart") ? new NewCart() : new PhotoPrint()))
            return v;

        ImageView process01 = (ImageView) v.findViewById(R.id.print_process_top02);
        // Marks the second step of the print-process header as active.
        process01.setImageResource(R.drawable.img_step02_on);

        Button processBt01 = (Button) v.findViewById(R.id.print_process_foot01);
        Button processBt03 = (Button) v.findViewById(R.id.print_process_foot03);
        Button processBt04 = (Button) v.findViewById(R.id.print_process_foot04);

        // Only the third footer button stays, relabelled as the completion button and routed to
        // onClick.
        processBt01.setVisibility(View.GONE);
        processBt04.setVisibility(View.GONE);
        processBt03.setText(R.string.set_complete);

        processBt03.setOnClickListener(this);

        LinearLayout optionBar01 = (LinearLayout) v.findViewById(R.id.print_set_detail_option01);
        LinearLayout optionBar02 = (LinearLayout) v.findViewById(R.id.print_set_detail_option02);
        LinearLayout optionBar07 = (LinearLayout) v.findViewById(R.id.print_set_detail_option07);
        View optionBar05 = v.findViewById(R.id.print_set_detail_option05);
        paperTv = (TextView) v.findViewById(R.id.print_set_detail_paper_tv);
        paperTv.setText(arrayOpt02[paperPosition[position]]);
        paperTv.setOnClickListener(this);
        LinearLayout optionBar06 = (LinearLayout) v.findViewById(R.id.print_set_detail_option06);

        // Each option bar is shown only when its preference flag is set.
        optionBar01.setVisibility((preferences.getOptio01()) ? View.VISIBLE : View.GONE);
        optionBar02.setVisibility((preferences.getOptio02()) ? View.VISIBLE : View.GONE);
        // This bar shows when either option05 or option07 is set, while the paper label inside the
        // layout follows option05 alone.
        optionBar05.setVisibility((preferences.getOptio05() || preferences.getOptio07()) ? View.VISIBLE : View.GONE);
        paperTv.setVisibility((preferences.getOptio05()) ? View.VISIBLE : View.GONE);
        optionBar06.setVisibility((preferences.getOptio06()) ? View.VISIBLE : View.GONE);
        optionBar07.setVisibility((preferences.getOptio07()) ? View.VISIBLE : View.GONE);

        sizeTv = (TextView) v.findViewById(R.id.print_set_detail_size_tv);
        // Starts every label from the indices stored for the photo at position.
        sizeTv.setText(arrayOpt01[sizePosition[position]]);
        ImageView sizeUpIv = (ImageView) v.findViewById(R.id.print_set_detail_size_up_iv);
        ImageView sizeDownIv = (ImageView) v.findViewById(R.id.print_set_detail_size_down_iv);

        sizeUpIv.setOnClickListener(this);
        sizeDownIv.setOnClickListener(this);

        quanTv = (TextView) v.findViewById(R.id.print_set_detail_quan_tv);
        quanTv.setText(String.valueOf(quanCount[position]));
        ImageView quanUpIv = (ImageView) v.findViewById(R.id.print_set_detail_quan_up_iv);
        ImageView quanDownIv = (ImageView) v.findViewById(R.id.print_set_detail_quan_down_iv);

        quanUpIv.setOnClickListener(this);
        quanDownIv.setOnClickListener(this);

        lightTv = (TextView) v.findViewById(R.id.print_set_detail_light_tv);
        lightTv.setText(arrayOpt03[lightPosition[position]]);
        lightTv.setOnClickListener(this);

        shotTv = (TextView) v.findViewById(R.id.print_set_detail_shot_tv);
        shotTv.setText(arrayOpt04[shotPosition[position]]);
        shotTv.setOnClickListener(this);

        fitTv = (TextView) v.findViewById(R.id.print_set_delete_iv);

        picIv = (ImageView) v.findViewById(R.id.set_pic_iv);

        ImageView rightIv = (ImageView) v.findViewById(R.id.set_right_iv);
        ImageView leftIv = (ImageView) v.findViewById(R.id.set_left_iv);

        rightIv.setOnClickListener(this);
        leftIv.setOnClickListener(this);

        // inJustDecodeBounds makes decodeFile fill in only outWidth and outHeight without loading
        // pixels. On a decode error both are -1.
        Options option = new Options();
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(list.get(position), option);

        int bmpWidth = option.outWidth;
        int bmpHeight = option.outHeight;

        // Server sizes are strings. parseInt throws on a non-integer value, and nothing here
        // catches it.
        if (psm.getFitCheck(bmpWidth, bmpHeight,
                Integer.parseInt(sizeWidthArray[sizePosition[position]]),
                Integer.parseInt(sizeHeightArray[sizePosition[position]]))) {

            fitTv.setTextColor(mContext.getResources().getColor(R.color.textColor));
            fitTv.setText(R.string.print_fit);
        } else {
            fitTv.setTextColor(Color.RED);
            fitTv.setText(R.string.print_not_fit);
        }

        // Starts drawing the preview for the current photo and size.
        setBitmap();

        return v;
    }

    /**
     * Starts a BigImageTask that draws the photo at position into picIv using the selected size's
     * width and height, the scale factor, and the photo's paper index, shot index and date. Every
     * option change that the preview depends on calls it again.
     */
    private void setBitmap() {

        int width = Integer.parseInt( sizeWidthArray[ sizePosition[ position ] ] );
        int height = Integer.parseInt( sizeHeightArray[ sizePosition[ position ] ] );
        // Worked example: a 720-pixel-wide screen gets 2.2, a 1080-wide one gets 1.4, a 1440-wide
        // one gets 1.0, and a 480-wide one gets 3.5.
        int screenWidth = getActivity( ).getWindowManager( ).getDefaultDisplay( ).getWidth( );
        
        // Scale factor depends on the screen width
        if ( screenWidth < 720 ) {            
            size = 3.5; 
        } else if ( screenWidth < 1080 ) {
            size = 2.2;         
        } else if ( screenWidth < 1380 ) {
            size = 1.4;
        } else {
            size = 1.0; 
        }
        // The "dates" list must have an entry for every photo position. A new task starts on every
        // call, and this method does not cancel an earlier one.
        BigImageTask bigImage = new BigImageTask( picIv, width, height, size, paperPosition[ position ], shotPosition[ position ], 
                getArguments( ).getStringArrayList( "dates" ).get( position ) );
        bigImage.execute( list.get( position ) );
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.set_left_iv:

                // Already at the first photo: nothing changes.
                if (position > 0) {

                    position -= 1;

                    // Refreshes all the labels from the arrays for the newly shown photo.
                    sizeTv.setText(arrayOpt01[sizePosition[position]]);
                    paperTv.setText(arrayOpt02[paperPosition[position]]);
                    lightTv.setText(arrayOpt03[lightPosition[position]]);
                    sizeTv.setText(arrayOpt01[sizePosition[position]]);
                    quanTv.setText(String.valueOf(quanCount[position]));
                    shotTv.setText(arrayOpt04[shotPosition[position]]);

                    // The fit check is repeated because the new photo has its own pixel dimensions
                    // and its own size choice.
                    Options option = new Options();
                    option.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(list.get(position), option);

                    int bmpWidth = option.outWidth;
                    int bmpHeight = option.outHeight;

                    if (psm.getFitCheck(bmpWidth, bmpHeight,
                            Integer.parseInt(sizeWidthArray[sizePosition[position]]),
                            Integer.parseInt(sizeHeightArray[sizePosition[position]]))) {

                        fitTv.setTextColor(mContext.getResources().getColor(R.color.textColor));
                        fitTv.setText(R.string.print_fit);
                    } else {
                        fitTv.setTextColor(Color.RED);
                        fitTv.setText(R.string.print_not_fit);
                    }

                    setBitmap();
                }

                break;

            case R.id.set_right_iv:

                // Already at the last photo: nothing changes.
                if (position < list.size() - 1) {

                    position += 1;

                    sizeTv.setText(arrayOpt01[sizePosition[position]]);
                    paperTv.setText(arrayOpt02[paperPosition[position]]);
                    lightTv.setText(arrayOpt03[lightPosition[position]]);
                    sizeTv.setText(arrayOpt01[sizePosition[position]]);
                    quanTv.setText(String.valueOf(quanCount[position]));
                    shotTv.setText(arrayOpt04[shotPosition[position]]);

                    Options option = new Options();
                    option.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(list.get(position), option);

                    int bmpWidth = option.outWidth;
                    int bmpHeight = option.outHeight;

                    if (psm.getFitCheck(bmpWidth, bmpHeight,
                            Integer.parseInt(sizeWidthArray[sizePosition[position]]),
                            Integer.parseInt(sizeHeightArray[sizePosition[position]]))) {

                        fitTv.setTextColor(mContext.getResources().getColor(R.color.textColor));
                        fitTv.setText(R.string.print_fit);
                    } else {
                        fitTv.setTextColor(Color.RED);
                        fitTv.setText(R.string.print_not_fit);
                    }

                    setBitmap();
                }

                break;

            case R.id.print_set_detail_size_up_iv:

                // The pre-increment stores the new index in sizePosition before the fit check and
                // setBitmap read it. With three sizes, index 1 moves to 2, and a press at 2 does
                // nothing.
                if (arrayOpt01.length - 1 > sizePosition[position]) {

                    sizeTv.setText(arrayOpt01[++sizePosition[position]]);

                    Options option = new Options();
                    option.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(list.get(position), option);

                    int bmpWidth = option.outWidth;
                    int bmpHeight = option.outHeight;

                    if (psm.getFitCheck(bmpWidth, bmpHeight,
                            Integer.parseInt(sizeWidthArray[sizePosition[position]]),
                            Integer.parseInt(sizeHeightArray[sizePosition[position]]))) {
                        fitTv.setTextColor(mContext.getResources().getColor(R.color.textColor));
                        fitTv.setText(R.string.print_fit);
                    } else {
                        fitTv.setTextColor(Color.RED);
                        fitTv.setText(R.string.print_not_fit);
                    }

                    setBitmap();
                }

                break;

            case R.id.print_set_detail_size_down_iv:

                // The pre-decrement stops at 0: index 1 goes to 0, and a press at 0 is ignored.
                if (sizePosition[position] > 0) {

                    sizeTv.setText(arrayOpt01[--sizePosition[position]]);

                    Options option = new Options();
                    option.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(list.get(position), option);

                    int bmpWidth = option.outWidth;
                    int bmpHeight = option.outHeight;

                    if (psm.getFitCheck(bmpWidth, bmpHeight,
                            Integer.parseInt(sizeWidthArray[sizePosition[position]]),
                            Integer.parseInt(sizeHeightArray[sizePosition[position]]))) {

                        fitTv.setTextColor(mContext.getResources().getColor(R.color.textColor));
                        fitTv.setText(R.string.print_fit);
                    } else {
                        fitTv.setTextColor(Color.RED);
                        fitTv.setText(R.string.print_not_fit);
                    }

                    setBitmap();

                }

                break;

            case R.id.print_set_detail_quan_up_iv:

                // Writes the raised count back into quanCount so that completion passes it on.
                quanTv.setText(String.valueOf(++quanCount[position]));

                break;

            case R.id.print_set_detail_quan_down_iv:

                // A count of 1 stays at 1, so a photo can never drop to zero copies here.
                if (quanCount[position] > 1)
                    quanTv.setText(String.valueOf(--quanCount[position]));

                break;

            case R.id.print_set_detail_light_tv:

                // The chosen index is stored for the current photo. The preview is not redrawn
                // because BigImageTask does not take the light index.
                new AlertDialog.Builder(mContext)
                        .setItems(arrayOpt03, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                lightTv.setText(arrayOpt03[which]);
                                lightPosition[position] = which;

                            }
                        })
                        // Show the dialog
                        .create().show();
                break;

            case R.id.print_set_detail_paper_tv:

                // Redraws after a choice because the paper index is one of BigImageTask's inputs.
                new AlertDialog.Builder(mContext)
                        .setItems(arrayOpt02, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                paperTv.setText(arrayOpt02[which]);
                                paperPosition[position] = which;
                                setBitmap();
                            }
                        })
                        // Show the dialog
                        .create().show();
                break;

            case R.id.print_set_detail_shot_tv:
                // Redraws after a choice because the shot index is also passed to BigImageTask.
                new AlertDialog.Builder(mContext)
                        .setItems(arrayOpt04, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                shotTv.setText(arrayOpt04[which]);
                                shotPosition[position] = which;
                                setBitmap();
                            }
                        })
                        // Show the dialog
                        .create().show();
                break;

            case R.id.print_process_foot03:

                // Rebuilds the bundle that onCreate built, now holding every edit made on this
                // screen, so the next screen sees the updated per-photo options.
                Fragment fragment;
                if (getArguments().getBoolean("isCart"))
                    fragment = new CartSet();
                else
                    fragment = new PrintSet();

                Bundle bundle = new Bundle();
                bundle.putString("dirName", getArguments().getString("dirName"));
                bundle.putBoolean("flag", true);
                bundle.putStringArrayList("paths", getArguments().getStringArrayList("paths"));
                bundle.putStringArrayList("dates", getArguments().getStringArrayList("dates"));

                bundle.putIntArray("sizePosition", sizePosition);
                bundle.putIntArray("quanCount", quanCount);
                bundle.putIntArray("paperPosition", paperPosition);
                bundle.putIntArray("lightPosition", lightPosition);
                bundle.putIntArray("shotPosition", shotPosition);
                bundle.putIntegerArrayList("ids", getArguments().getIntegerArrayList("ids"));

                bundle.putBoolean("isCart", getArguments().getBoolean("isCart"));

                fragment.setArguments(bundle);

                // Replaces whatever occupies main_fram_fr with the prepared fragment. commit()
                // schedules the change rather than running it at once.
                mFragmentTransaction = mFragmentManager.beginTransaction();
                mFragmentTransaction.replace(R.id.main_fram_fr, fragment);
                mFragmentTransaction.commit();

                break;

        }
        // Logs the position after the click was handled, including clicks that changed nothing.
        DebugUtils.setLog(TAG, "position : " + position);
    }
}
