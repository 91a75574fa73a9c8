/*
 * Builds a color palette dialog: a 9 by 13 grid of buttons filled from a fixed table, up to five
 * recent colors, and a button that hands a pick-from-background command to the caller. init must
 * run after construction and before show, since it sets the content view and every listener. A tap
 * on a cell or recent button sends its color to colorSelected and dismisses the dialog. A long
 * press on a grid cell opens an HSL mixer seeded with that cell's color, and a choice there closes
 * both dialogs.
 */
package com.velvato.trace.android;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class ColoPickerDlg extends Dialog {

    Context ctx;
    private static final int ROWS = 9;
    private static final int COL = 13;
    public static final int CMD_PICK = 1;

    /**
     * Holds 117 entries, exactly ROWS times COL. The grid reads them from the last index down to
     * 0, so the first cell shows the final entry.
     */
    static final int colors[] =
            {
                    855638271, 857276671, 858980607, 422772991, 3342591, 3348991, 3355647, 1651711, 13311,
                    419443711, 855651327, 855644671, 255, 1711276287, 1714618623, 1717960959, 862322943, 6684927, 6697983,
                    6711039, 3368703, 26367, 855664383, 1711302399, 1711289343, 538976511, -1728052993, -1723072257,
                    -1718025985, 1285095679, 10027263, 10046719, 10066431, 5020159, 39423, 1275107839, -1728013825, -1728033537,
                    1077952767, -872414977, -865730305, -859045633, 1724645631, 13369599, 13395711, 13421823, 6737151, 52479,
                    1711328511, -872362753, -872388865, 1616929023, -16776961, -8388353, -65281, -2130771713, 16711935,
                    16744703, 16777215, 8454143, 65535, 2130771967, -16711681, -16744449, -2139062017, -13421569, -6736897,
                    -52225, -1711328257, 872363007, 872389119, 872415231, 865730559, 859045887, -1724645377, -13369345,
                    -13395457, -1600085761, -10066177, -5085441, -39169, -1291884801, 1728014079, 1728033535, 1728053247,
                    1723006975, 1718026239, -1301872641, -10027009, -10046721, -1061109505, -6710785, -3368449, -26113,
                    -855664129, -1711302145, -1711289089, -1711276033, -1714618369, -1717960705, -862322689, -6684673, -6697729,
                    -522133249, -3355393, -1716993, -13057, -436220673, -855651073, -855644673, -855638017, -857341953,
                    -858980353, -439549953, -3342337, -3348993, -1
            };

    public ColoPickerDlg(Context context) {
        super(context);
        this.ctx = context;

    }

    private boolean built;


    public void init(final OnSelectColorListener listener, ArrayList<Integer> recentColor) {
        setTitle(ctx.getResources().getString(R.string.pallete));

        setContentView(R.layout.color_picker_dlg);

        LinearLayout root = (LinearLayout) findViewById(R.id.color_parent);

        // Cell size is 85% of the screen split among rows or columns, less 5 pixels, capped at
        // 150. On 1920x1080, height gives 1632/9-5 = 176, capped to 150, and width gives 918/15-5
        // = 56, so cells are 56 pixels square; width is divided by COL+2, not COL.
        int pixH =Math.min(150, (int) (ctx.getResources().getDisplayMetrics().heightPixels * 0.85)/ROWS-5);
        int pixW =Math.min(150, (int) (ctx.getResources().getDisplayMetrics().widthPixels * 0.85)/(COL+2)-5);

        float width = Math.min(pixH, pixW);
         LinearLayout.LayoutParams parmg = new LinearLayout.LayoutParams((int)width, (int)width);

       // 2dp converted to pixels for the current density; at a density of 3 this is 6 pixels.
       int margin=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, ctx.getResources().getDisplayMetrics());
        parmg.setMargins(margin, margin, margin, margin);

        ImageButton btn = (ImageButton) findViewById(R.id.pick_color_from_bg);

        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hands CMD_PICK back and closes, leaving the picking itself to the listener.
                listener.commandSelected(CMD_PICK);
              ColoPickerDlg.this.dismiss();
            }
        });
        btn.setMaxWidth((int)width);
        btn.setMinimumWidth((int)width);
        btn.setMaxHeight((int)width);
        btn.setMinimumHeight((int)width);
        btn.setLayoutParams(parmg);;

        LinearLayout recentParent = (LinearLayout) findViewById(R.id.recent_parent);

        // The recent column is 1.2 cells wide, for example 67 pixels for a 56-pixel cell.
        recentParent.getLayoutParams().width=(int)(width*1.2);
        recentParent.setLayoutParams(recentParent.getLayoutParams());
        // Starts at the last palette index; each grid cell below takes one entry and decrements
        // it.
        int i = 116;

        View.OnLongClickListener longlListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Tags hold the color as a decimal string, so it is parsed back to an int.
                String s = (String) v.getTag();
                int col = Integer.parseInt(s);
                showHslMixDlg(col, listener);
                // Consumed, so the release does not also select the cell.
                return true;
            }
        };

        View.OnClickListener l = new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Only Button views act on a tap, and the color comes from the tag set when the
                // cell or recent button was filled.
                if (view instanceof Button) {
                    String s = (String) view.getTag();
                    int col = Integer.parseInt(s);

                    if (s != null){
                        listener.colorSelected( col);

                          }
                    ColoPickerDlg.this.dismiss();
                }

            }
        };

        // Recent buttons share the grid's click listener and cell size, but get no long-press
        // mixer.
        setRecentColors(recentColor,l, parmg);


        for(int y = 0; y< ROWS; y++){

            LinearLayout row = new LinearLayout(ctx);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setHorizontalGravity(Gravity.CENTER);
            LinearLayout.LayoutParams parm=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            row.setLayoutParams(parm);
            root.addView(row);

            for (int x = 0; x < COL; x++) {
                Button b = new Button(ctx);
                b.setOnClickListener(l);
                b.setOnLongClickListener(longlListener);
              b.setLayoutParams(parmg);
                // palette entries are stored as 0xRRGGBBAA
                int color=Color.rgb(Color.alpha(colors[i]), Color.red(colors[i]), Color.green(colors[i]));
                i--;
                b.setBackgroundColor(color);
                // The tag keeps the converted color, so taps and long presses both read the color
                // actually shown.
                b.setTag("" + color);
                row.addView(b);

            }

        }

    }

    /**
     * Opens the HSL mixer over this dialog. The mixer's init must come before setColor, because
     * setColor uses views that init looks up, and its command callback is ignored.
     */
    private void showHslMixDlg(final int starColor, final OnSelectColorListener listener) {

        final HSLColorDialog dlg = new HSLColorDialog(ctx);
        dlg.init(new OnSelectColorListener() {

            @Override
            public void colorSelected(int color) {
                listener.colorSelected(color);
                dlg.dismiss();
                ColoPickerDlg.this.dismiss();

            }

            @Override
            public void commandSelected(int commandId) {

            }
        });

        dlg.setColor(starColor);

        dlg.show();

    }

    private void setRecentColors(ArrayList<Integer> recentColors, View.OnClickListener l, LinearLayout.LayoutParams parmg) {

        int ides[] = { R.id.recent1, R.id.recent2,
                R.id.recent3,R.id.recent4,
                R.id.recent5};

        // Recent colors appear only when at least five are given; with fewer, the five recent
        // buttons keep their layout defaults and get no listener.
        if(recentColors.size()<5)
            return;

        int i=0;

        // The first five colors fill recent1 to recent5 in order, and any extra entries are not
        // shown.
        for (int id : ides) {

            if (recentColors.size() <= i)
                return;

            Button b = (Button) findViewById(id);
            b.setBackgroundColor(recentColors.get(i));
            b.setTag(Integer.toString(recentColors.get(i)));
            b.setOnClickListener(l);
            b.setLayoutParams(parmg);
            i++;

        }

    }
}
