/*
 * Inflates each layout listed in LAYOUTS and checks that every listed id resolves to a view of the
 * named android.widget class. Each entry is parsed at run time: the layout name comes before the
 * colon, then semicolon-separated groups whose first word is the class and whose other words are
 * ids. Unless the name carries the one-width mark, the layout is tried as name, name_high and
 * name_low, the three variants RlocCreditsMenu picks between by screen width.
 */
package pl.com.tellevio.rloc;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Every layout the code picks, in its three widths, holds every view the code looks up in it, of the class it casts to. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RlocLayoutsTest {
    /** layout (! = one width only): class ids; class ids ... */
    private static final String[] LAYOUTS = {
        "main_menu:Button RacingLeague QuickRace TimeTrial Options HighScore Credits google_play_toggle;TextView google_play_status google_play_comment",
        "track_menu:Button track_ok track_left track_right;ImageView track_img track_name",
        "car_menu:Button car_ok car_left car_right;ImageView car_img;TextView car_name",
        "startgrid_menu:Button grid_ok_butt grid_back;CheckBox grid_show_toggle;ImageView pos1_img pos2_img pos3_img pos4_img;EditText pos1_name pos2_name pos3_name pos4_name",
        "help_menu:Button RepeatHelp ContinueButton Change_cntl;CheckBox help_show_toggle;ImageView cntl_ico hand1_img_view car arrow_up arrow_down arrow_left arrow_right arrow_up_locked arrow_down_inv arrow_left_inv arrow_right_inv pad_back pad_crtl pad_crtl_press but_break but_break_inv;TextView arrow_up_click_help arrow_down_click_help arrow_up_click2_help arrow_left_help arrow_right_help pad_left_text pad_down_text pad_rev_text pad_break_text",
        "options_menu:CheckBox show_help_check show_startgrid_check show_split_check sound_mute games_api_status;Button reset_league_button reset_scores_button reset_mstones_button back_button;EditText player_name;SeekBar engine_volume tyre_skid_volume;RadioButton controls_keys controls_pad controls_size_small controls_size_medium controls_size_large leader_type_public leader_type_social leader_time_alltime leader_time_week leader_time_day",
        "high_score_menu:Button score_back leaderboards_but achievements_but;TableLayout highscore_table_tracks",
        "high_score_track_item!:TableLayout highscore_table_track;ImageView highscore_table_img",
        "high_score_list_item:TextView score_pos_item score_name_item score_car_item score_time_item",
        "league_menu:Button league_butt league_back garage_but;TextView credits_num damage_num;TableLayout league_table",
        "leage_table_row:TextView table_pos_item table_name_item table_pts_item table_last_pts_item;ImageView table_img_item",
        "leaderboard_scores:TextView table_title;TableLayout leaderboards_table",
        "leaderboard_table_row:TextView table_pos_item table_time_item table_name_item",
        "race_result_menu:Button ok_butt;TextView credits_num race_price price_title cleared_milestone;TableLayout result_table",
        "race_result_table_row:TextView table_pos_item table_name_item table_pts_item;ImageView table_img_item",
        "best_lap_menu:EditText best_lap_player_name;Button best_lap_save_button best_lap_cancel_button;TextView best_lap_text",
        "garage_menu:Button garage_back fix_car_button car_left car_right buy_car_button;ImageView garage_fix_ico car_for_buy;TextView credits_number damage_number car_for_buy_descr car_for_buy_name",
        "credits_menu:Button credits_back;TextView credits_text",
    };

    @Test
    public void everyLayoutHoldsTheViewsTheCodeLooksUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (String spec : LAYOUTS) {
            // For example, "high_score_track_item!:TableLayout …" yields high_score_track_item;
            // without the replace, the mark would become part of the resource name looked up.
            String name = spec.substring(0, spec.indexOf(':')).replace("!", "");
            // For example, credits_menu is checked as credits_menu, credits_menu_high and
            // credits_menu_low, while a one-width entry is checked only under its plain name.
            String[] widths = spec.contains("!:") ? new String[] {""} : new String[] {"", "_high", "_low"};
            for (String width : widths) {
                // getIdentifier gives 0 when no resource has that name, which the next assert
                // reports with the missing variant's name.
                int id = context.getResources().getIdentifier(name + width, "layout", context.getPackageName());
                assertNotEquals(name + width, 0, id);
                // With a null parent, inflate returns the layout's own root view.
                View root = inflater.inflate(id, null);
                // Whether a root must be a TableRow is decided by name suffix only;
                // high_score_track_item matches through its _item suffix.
                if (name.endsWith("_row") || name.endsWith("_item")) {
                    assertTrue(name + width + " is a row", root instanceof TableRow);
                }
                // Groups are split on ";" and ids on single spaces, so a doubled space would yield
                // an empty id that resolves to 0 and fails the check.
                for (String group : spec.substring(spec.indexOf(':') + 1).split(";")) {
                    String[] ids = group.split(" ");
                    // A class name that is not in android.widget makes Class.forName throw
                    // ClassNotFoundException, failing the test.
                    Class<?> type = Class.forName("android.widget." + ids[0]);
                    for (int i = 1; i < ids.length; i++) {
                        // An unknown id resolves to 0, and a view that is not found comes back
                        // null; isInstance is false for null, so either case fails with a message
                        // naming the variant, class and id.
                        View v = root.findViewById(context.getResources().getIdentifier(ids[i], "id", context.getPackageName()));
                        assertTrue(name + width + " has " + ids[0] + " " + ids[i], type.isInstance(v));
                    }
                }
            }
        }
    }
}
