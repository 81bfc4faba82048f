/*
 * Holds the star catalogue, which is read once from the star_dat.csv asset into the static
 * star_list, and the static search state that the list adapters read. load_star_data parses each
 * line field by field into an instance and sets a flag, so later calls return at once.
 * set_search_star loads on demand and normalises the query with get_typ. It then fills
 * search_star_list with entries whose name or ID contains the query, and remembers the last query
 * in search_word. Instances also give a type label, a magnitude text, and static formatters that
 * turn degree values into hour or degree, minute and second text.
 */
package mhe.polestarpointer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class star_data_c {
    /**
     * Every parsed catalogue entry, in file order; only load_star_data adds to it.
     */
    static ArrayList<star_data_c> star_list = new ArrayList<star_data_c>();

    /**
     * For an empty query this is the very same list object as star_list; otherwise it is a fresh
     * list of matches that the adapter reads by position.
     */
    static ArrayList<star_data_c> search_star_list = new ArrayList<star_data_c>();
    /**
     * The last normalised query; searching the same text again returns early without rebuilding
     * the result.
     */
    static String search_word = "";

    /**
     * Becomes true after the first load attempt, even one that stopped early or threw, so a load
     * is attempted at most once.
     */
    static boolean star_data_load_f = false;

    String ID = "";
    String name = "";
    int type = 0;
    /**
     * Right ascension and declination in degrees; right ascension is turned into hours by
     * multiplying by 24 and dividing by 360.
     */
    float sekkei = 0;
    float sekii = 0;
    float toukyuu = 0;
    float area = 0;
    int toukyuu_type = 0;

    /**
     * load_star_data never sets these two fields; copy carries them over.
     */
    float memorikan_sekkei = 0;
    float memorikan_sekii = 0;

    /**
     * Assigns every instance field one by one, except the type_name table, which each instance
     * builds itself.
     */
    void copy(star_data_c src) {
        this.ID = src.ID;
        this.name = src.name;
        this.type = src.type;
        this.sekkei = src.sekkei;
        this.sekii = src.sekii;
        this.toukyuu = src.toukyuu;
        this.area = src.area;
        this.toukyuu_type = src.toukyuu_type;

        this.memorikan_sekkei = src.memorikan_sekkei;
        this.memorikan_sekii = src.memorikan_sekii;
    }

    /**
     * Indexes type_name with type, so any type outside 0 to 29 throws
     * ArrayIndexOutOfBoundsException here.
     */
    String getString() {
        return "" + ID
                + " " + type_name[type]
                + " 赤経:" + sekkei
                + " 赤緯:" + sekii
                + " 面積:" + area
                + " 等級:" + toukyuu
                + " " + toukyuu_type
                + " " + name;
    }

    String getToukyuu() {
        // Zero and values at or below -1000 both count as no magnitude and give "--"; for example
        // 2.0 gives "2.0".
        if (toukyuu == 0 || toukyuu <= -1000) {
            return "--";
        }
        return "" + toukyuu;
    }

    /**
     * Thirty labels indexed by type, from 0 to 29.
     */
    final String[] type_name = {
            "その他",
            "銀河(Galaxy)",
            "星団(Open star cluster)",
            "球状星団(Globular star cluster)",
            "星雲(Bright emission or reflection nebula)",
            "星雲(Planetary nebula)",
            "Cluster associated with nebulosity",
            "Asterism or group of a few stars",
            "Knot or nebulous region in an external galaxy ",
            "Triple star",
            "Double star",
            "Single star",
            "Uncertain type or may not exist",
            "Unidentified at the place given or type unknown",
            "Object called nonexistent in the RNGC",
            "Photographic plate defect",
            "未使用", //16
            "未使用",
            "未使用",
            "未使用",
            "未使用",
            "銀河",
            "星団",
            "星雲",
            "二重星",
            "星群",
            "未使用",
            "未使用",
            "未使用",
            "未使用",
    };

    // 赤経
    static String change_do_h(float r) {
        float hours;
        int h;
        float minutes;
        int m;
        float seconds;
        int s;

        // Converts to hours and then takes the fractional parts, truncating each one without
        // rounding. For example, 7.5 degrees gives 0.5 hours, so h is 0, minutes is 30.0 and the
        // result is "0h 30m 0s".
        hours = (r * 24) / 360;
        h = (int) hours;

        minutes = (hours - h) * 60;
        m = (int) minutes;

        seconds = (minutes - m) * 60;
        s = (int) seconds;

        return h + "h " + m + "m " + s + "s";
    }

    // 赤緯
    static String change_do_DO(float r) {
        int deg;
        float minutes;
        int m;
        float seconds;
        int s;

        // The cast truncates toward zero, so for a negative value the sign moves into the minutes.
        // For example, -12.5 gives deg -12 and m -30, printed as "-12° -30′ 0″", and -0.5 gives
        // "0° -30′ 0″".
        deg = (int) r;

        minutes = (r - deg) * 60;
        m = (int) minutes;

        seconds = (minutes - m) * 60;
        s = (int) seconds;

        return deg + "° " + m + "′ " + s + "″";
    }

    static void load_star_data() {

        if (star_data_load_f) return;

        // The list is emptied only on the first call, because the flag check above returns before
        // this line on every later call.
        star_list.clear();

        // 星データを開く
        InputStream is = null;
        InputStreamReader insReader = null;
        BufferedReader reader = null;

        try {
            is = PoleStarPointer.context.getAssets().open("star_dat.csv");
            insReader = new InputStreamReader(is);
            reader = new BufferedReader(insReader);

            String line = "";
            // Each line must hold seven comma-terminated fields (ID, type, sekkei, sekii, area,
            // toukyuu, toukyuu_type) followed by the name. The name is the rest of the line, so it
            // may itself contain commas.
            while ((line = reader.readLine()) != null) {
                star_data_c star = new star_data_c();

                int st = 0;
                int ed = 0;

                // ID
                ed = line.indexOf(",");
                // A line with no comma ends the whole load, not just that line, and keeps the
                // entries already added.
                if(ed < 0) { // ポジションが見つからない
                    break;
                } else {
                    star.ID = line.substring(st, ed);
                    // An empty ID also ends the load.
                    if (star.ID.length() <= 0) {
                        System.out.println("ID error");
                        break;
                    }
                }
                st = ed + 1;

                // type
                ed = line.indexOf(",",st);
                if(ed < 0) { // ポジションが見つからない
                    System.out.println("type error");
                    break;
                } else {
                    // A malformed number throws NumberFormatException, which jumps to the catch
                    // below and likewise ends the load with the entries parsed so far.
                    star.type = Integer.parseInt(line.substring(st, ed));
                }
                st = ed + 1;

                // sekkei
                ed = line.indexOf(",",st);
                if(ed < 0) { // ポジションが見つからない
                    System.out.println("sekkei error");
                    break;
                } else {
                    star.sekkei = Float.parseFloat(line.substring(st, ed));
                }
                st = ed + 1;

                // sekii
                ed = line.indexOf(",",st);
                if(ed < 0) { // ポジションが見つからない
                    System.out.println("sekii error");
                    break;
                } else {
                    star.sekii = Float.parseFloat(line.substring(st, ed));
                }
                st = ed + 1;

                // area
                ed = line.indexOf(",",st);
                if(ed < 0) { // ポジションが見つからない
                    System.out.println("area error");
                    break;
                } else {
                    star.area = Float.parseFloat(line.substring(st, ed));
                }
                st = ed + 1;

                // toukyuu
                ed = line.indexOf(",",st);
                if(ed < 0) { // ポジションが見つからない
                    System.out.println("toukyuu error");
                    break;
                } else {
                    star.toukyuu = Float.parseFloat(line.substring(st, ed));
                }
                st = ed + 1;

                // toukyuu_type
                ed = line.indexOf(",",st);
                if(ed < 0) { // ポジションが見つからない
                    System.out.println("toukyuu_type error");
                    break;
                } else {
                    star.toukyuu_type = Integer.parseInt(line.substring(st, ed));
                }
                st = ed + 1;

                // 固有名
                star.name = line.substring(st);

                // 追加
                star_list.add(star);
            }
        } catch (Exception e) {
            // Failures are only printed; callers get no signal, and star_list keeps whatever was
            // added before the error.
            System.out.println("load star data error:" + e);
            e.printStackTrace();
        } finally {
            try {
                // Close failures are caught separately so that they are only logged.
                if (is != null) is.close();
                if (reader != null) reader.close();
            } catch (Exception e2) {
                System.out.println("load star data error:" + e2);
                e2.printStackTrace();
            }
        }

        // Reached whether or not parsing succeeded, which marks the catalogue as loaded.
        star_data_load_f = true;
    }

    // ひらがな→カタカナ
    // 全角数字→半角数字
    // 全角英字→半角英字
    // 大文字→小文字
    static String get_typ(String str) {

        // Works on each UTF-16 char by offset arithmetic within contiguous code ranges; characters
        // outside the four ranges are left unchanged.
        StringBuffer strbuf = new StringBuffer(str);
        for (int i = 0; i < strbuf.length(); i++) {
            int codepoint = strbuf.charAt(i);
            // Hiragana maps to the katakana at the same offset from its range start, for example
            // 'か' to 'カ'.
            if (codepoint >= 'ぁ' && codepoint <= 'ん') {
                // ひらがな『ぁ』(0x3041)〜『ん』(0x3093)をカタカナへ
                codepoint = codepoint - 'ぁ';
                strbuf.setCharAt(i, (char)(codepoint + 'ァ'));
            } else if (codepoint >= 'ａ' && codepoint <= 'ｚ') {
                // 全角英小文字を半角英小文字へ
                codepoint = codepoint - 'ａ';
                strbuf.setCharAt(i, (char)(codepoint + 'a'));
            } else if (codepoint >= 'Ａ' && codepoint <= 'Ｚ') {
                // 全角英大文字を半角英小文字へ
                codepoint = codepoint - 'Ａ';
                // Full-width capitals land on half-width lowercase: 'Ｂ' minus 'Ａ' is 1, and 1 plus
                // 'a' gives 'b'.
                strbuf.setCharAt(i, (char)(codepoint + 'a'));
            } else if (codepoint >= '０' && codepoint <= '９') {
                // 全角数字を半角数字へ
                codepoint = codepoint - '０';
                strbuf.setCharAt(i, (char)(codepoint + '0'));
            }
        }

        return strbuf.toString();
    }

    static void set_search_star(String word) {

        // The query is lower-cased and then normalised, exactly as each name and ID is below.
        // Matching therefore ignores case, full-width versus half-width letters and digits, and
        // hiragana versus katakana.
        word = get_typ(word.toLowerCase());

        if (!star_data_load_f) {
            star_data_c.load_star_data();
        }

        if (word == null) {
            search_word = word;
            search_star_list = star_list;
            return;
        }
        // An empty query shares star_list itself as the result rather than a copy.
        if (word.length() <= 0) {
            search_word = word;
            search_star_list = star_list;
            return;
        }

        // A repeated query keeps the previous result; search_word is compared after normalisation,
        // so different spellings that normalise alike also hit this return.
        if (word.equals(search_word)) {
            // 前回まったく同じ文字列で検索済み
            return;
        }

        // 登録しているすべての星名/星座名を調べる
        search_star_list = new ArrayList<star_data_c>();
        // The name is tested first and the ID second; an entry matching both is added only once,
        // and entries keep their catalogue order.
        for(star_data_c data:star_list) {
            if(get_typ(data.name.toLowerCase()).indexOf(word) >= 0) {
                // 固有名一致
                search_star_list.add(data);
            } else if(get_typ(data.ID.toLowerCase()).indexOf(word) >= 0) {
                // 星座名一致
                search_star_list.add(data);
            }
        }
        // The query is recorded only after the new result list is complete.
        search_word = word;
    }
}
