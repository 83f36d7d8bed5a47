/*
 * Provides a recipe search screen that brings up its own on-screen Tamil keyboard panel and keeps
 * the system keyboard hidden. Keys append converted text to editTextSearch, and every text change
 * calls setada. setada runs LIKE queries on main_table, vilakala_samayal and kiramathu_samayal
 * through DataBaseHelper and refills the shared newtablename list. ListViewAdapter reads that list
 * to show each name and drawable. A tapped row saves its id and table name through
 * SharedPreference and then starts Main_Activity_123. Between presses the keyboard keeps uptoflag,
 * which switches the vowel keys between standalone vowels and vowel signs, and letchange, the last
 * consonant's converted text, which sign keys use to pick a combined form.
 */
package brinoria.samayalkurippu

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnLongClickListener
import android.view.View.OnTouchListener
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import brinoria.samayalkurippu.CodetoTamilUtil.Companion.convertToTamil

/**
 * All keyboard state sits in plain fields shared by the click handlers, so the order of presses
 * matters. A consonant key must come first for the sign keys to have a letchange to combine with,
 * and each press that changes the text reruns the whole search.
 */
class SearchActivity : AppCompatActivity() {

    private lateinit var cardSearch: CardView
    private lateinit var imageSearchBack: ImageView
    private lateinit var clearSearch: ImageView
    private lateinit var editTextSearch: EditText
    private lateinit var listView: RecyclerView
    /**
     * Created once in onCreate and used by setada for its three queries through getQry.
     */
    lateinit var db: DataBaseHelper
    private lateinit var noCon: TextView
    /**
     * The container of the custom keyboard. Its visibility drives both the back callback and the
     * back arrow: a visible panel is hidden first, and a hidden panel lets the screen close.
     */
    private lateinit var ll: LinearLayout

    private lateinit var uptobutt: AppCompatButton;
    private lateinit var backspacebut: AppCompatButton;
    private lateinit var spacebut: AppCompatButton;
    private lateinit var nxtBtn: AppCompatButton;
    private lateinit var oh: AppCompatButton;
    private lateinit var ohh: AppCompatButton;
    private lateinit var ow: AppCompatButton;

    private lateinit var jha: AppCompatButton;
    private lateinit var sha: AppCompatButton;
    private lateinit var sa: AppCompatButton;
    private lateinit var ha: AppCompatButton;
    private lateinit var ak: AppCompatButton;

    private lateinit var ka: AppCompatButton;
    private lateinit var gna: AppCompatButton;
    private lateinit var cha: AppCompatButton;
    private lateinit var nya: AppCompatButton;
    private lateinit var ta: AppCompatButton;
    private lateinit var nnna: AppCompatButton;
    private lateinit var tha: AppCompatButton;
    private lateinit var pa: AppCompatButton;
    private lateinit var ma: AppCompatButton;
    private lateinit var ya: AppCompatButton;
    private lateinit var ra: AppCompatButton;
    private lateinit var la: AppCompatButton;
    private lateinit var va: AppCompatButton;
    private lateinit var lla: AppCompatButton;
    private lateinit var llla: AppCompatButton;
    private lateinit var rra: AppCompatButton;
    private lateinit var nna: AppCompatButton;
    private lateinit var na: AppCompatButton;

    lateinit var a:AppCompatButton
    private lateinit var aa:AppCompatButton
    lateinit var e:AppCompatButton
    private lateinit var ee:AppCompatButton
    private lateinit var o:AppCompatButton
    private lateinit var oo:AppCompatButton
    private lateinit var ye: AppCompatButton;
    private lateinit var yea: AppCompatButton;
    lateinit var i:AppCompatButton

    private var otherflag = 0

    /**
     * 0 means the vowel keys show and insert standalone vowels. 1 means they show signs and
     * combine with the last consonant. Consonant keys set it to 1, and most sign presses flip it
     * back through uptofun. It only ever holds 0 or 1 because uptofun is the only writer.
     */
    private var uptoflag = 0
    /**
     * Written only by the consonant handlers. The vowel handlers declare a local val with the same
     * name, so this field keeps the last consonant's converted text. It starts as "", which sends
     * the ye, yea, i, oh, ohh and ow sign keys to their fallback branches until a consonant has
     * been typed.
     */
    private var letchange = "";

    lateinit var idd: IntArray;
    /**
     * One map per result row, with keys idd, resipeNames, resipeimg and tablename. The adapter
     * reads this list directly and does not copy it, so clearing it in setada also empties
     * whatever adapter is attached.
     */
    var newtablename: ArrayList<HashMap<String, String>> = ArrayList();
    /**
     * Handles system back presses for as long as this activity's lifecycle allows. With the
     * keyboard panel visible, a press with backview at 0 only hides the panel and raises backview
     * to 1. With the panel hidden, a press finishes the activity.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (ll.visibility == View.VISIBLE) {
                if (backview == 1) {
                    finish()
                } else {
                    ll.visibility = View.GONE
                    backview++
                }
            }
                else{
                    finish()
                }
        }
    }
    /**
     * Counts back presses since the keyboard panel was last shown. The touch and click handlers on
     * the search field reset it to 0 when they show the panel, and onCreate resets it too.
     */
    private var backview:Int=0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        // Passing the activity as the lifecycle owner ties the callback to this screen, so it
        // stops receiving back presses once the activity is destroyed.
        onBackPressedDispatcher.addCallback(this,  onBackPressedCallback)
        editTextSearch = findViewById(R.id.edit_text_search)
        cardSearch = findViewById(R.id.card_search)
        imageSearchBack = findViewById(R.id.image_search_back)
        clearSearch = findViewById(R.id.clearSearch)
        listView = findViewById(R.id.listView)
        noCon = findViewById(R.id.no_con)
        db = DataBaseHelper(this)
        ll = findViewById(R.id.keyboardlay)
        // Sets the clear button's icon in code rather than leaving it to the layout.
        clearSearch.setImageResource(R.drawable.ic_close)
        backview=0

        // Focus is requested while the system keyboard is kept hidden, so the field has a cursor
        // but the custom panel is the only way to type.
        editTextSearch.requestFocus()
        Utils.settypeface(this, editTextSearch)

        // Mirrors handleOnBackPressed, so the on-screen back arrow and the system back button
        // behave the same way.
        imageSearchBack.setOnClickListener {
            if (ll.visibility == View.VISIBLE) {
                if (backview == 1) {
                    finish()
                } else {
                    ll.visibility = View.GONE
                    backview++
                }
            }
            else {
                finish()
            }
        }

        // Setting "" fires onTextChanged, so setada runs with an empty string and hides the list
        // and shows no_con, without querying.
        clearSearch.setOnClickListener {
            editTextSearch.setText("")
        }
        editTextSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, p1: Int, p2: Int, p3: Int) {}
            // Runs a full search on every edit. A sign key that deletes the consonant and then
            // appends the combined form makes two edits, so it runs two searches, the first on the
            // text without its last character.
            override fun onTextChanged(s: CharSequence, p1: Int, p2: Int, p3: Int) {
                setada(editTextSearch.text.toString())
            }
            override fun afterTextChanged(p0: Editable?) {}
        })
        // Returning true consumes the touch, so the EditText's own touch handling does not run.
        // That keeps the system keyboard from being opened by the touch, and the handler shows the
        // custom panel instead.
        editTextSearch.setOnTouchListener(OnTouchListener { view, event ->
            ll.visibility = View.VISIBLE
          backview=0
            // SOFT_INPUT_STATE_HIDDEN asks the window to keep the system soft keyboard hidden when
            // it gains focus.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
            true
        })

        // Does the same as the touch handler: shows the panel, resets the back counter and keeps
        // the system keyboard hidden.
        editTextSearch.setOnClickListener(View.OnClickListener {
            ll.visibility = View.VISIBLE
            backview=0
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        })
        // Returning false lets the default long-press handling, such as text selection, continue
        // after the soft input mode is set.
        editTextSearch.setOnLongClickListener(OnLongClickListener {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
            false
        })
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        editTextSearch.isFocusableInTouchMode = true
        // Keyboard

        uptobutt = findViewById(R.id.uptobutt);
        backspacebut = findViewById(R.id.backspacebut);
        spacebut = findViewById(R.id.spacebut);
        nxtBtn = findViewById(R.id.nxtbut);
        // Flips the vowel keys between the standalone-vowel and vowel-sign sets by hand, without
        // typing anything.
        uptobutt.setOnClickListener {
            uptofun()
        }
        nxtBtn.setOnClickListener {
            // The newline becomes part of the search text, so setada looks for names containing
            // it.
            editTextSearch!!.append("\n")
        }
        backspacebut.setOnClickListener {
            // Only an ACTION_DOWN event is sent. The EditText deletes the character before the
            // cursor, or the selected text, and the edit fires onTextChanged like any other
            // change.
            editTextSearch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        }
        spacebut.setOnClickListener {
            editTextSearch!!.append(" ")
        }
        jha = findViewById(R.id.jha);
        sha = findViewById(R.id.sha);
        sa = findViewById(R.id.sa);
        ha = findViewById(R.id.ha);
        ak = findViewById(R.id.ak);
        // This handler and every other consonant handler below follow the same pattern. The first
        // consonant after a vowel switches the vowel keys to signs. A consonant typed while
        // uptoflag is already 1 leaves it at 1, because uptofun is called only from 0.
        jha.setOnClickListener(View.OnClickListener {
            if (uptoflag == 0) {
                uptofun()
            }
                // Converts the key's own label with mode 0, appends the result, and keeps it in
                // the letchange field so a following sign key knows which consonant to combine
                // with.
                letchange = TamilUtil.convertToTamil(0, jha.getText().toString())
                editTextSearch!!.append(letchange)
            })
        sha.setOnClickListener(View.OnClickListener {
            if (uptoflag == 0) {
                uptofun()
            }
                letchange = TamilUtil.convertToTamil(0, sha.getText().toString())
                editTextSearch!!.append(letchange)
            })
        sa.setOnClickListener(View.OnClickListener {
            if (uptoflag == 0) {
                uptofun()
            }
                letchange = TamilUtil.convertToTamil(0, sa.getText().toString())
                editTextSearch!!.append(letchange)
            })
        ha.setOnClickListener(View.OnClickListener {
            if (uptoflag == 0) {
                uptofun()
            }
                letchange = TamilUtil.convertToTamil(0, ha.getText().toString())
                editTextSearch!!.append(letchange)
            })
        ak.setOnClickListener(View.OnClickListener {
            if (uptoflag == 0) {
                uptofun()
            }
                letchange = TamilUtil.convertToTamil(0, ak.getText().toString())
                editTextSearch!!.append(letchange)
            })

        // These consonant keys are looked up and wired in the same way as the group above, and
        // they write letchange the same way.
        ka = findViewById(R.id.ka);
        gna = findViewById(R.id.gna);
        cha = findViewById(R.id.cha);
        nya = findViewById(R.id.nya);
        ta = findViewById(R.id.ta);
        nnna = findViewById(R.id.nnna);
        tha = findViewById(R.id.tha);
        pa = findViewById(R.id.pa);
        ma = findViewById(R.id.ma);
        ya = findViewById(R.id.ya);
        ra = findViewById(R.id.ra);
        la = findViewById(R.id.la);
        va = findViewById(R.id.va);
        lla = findViewById(R.id.lla);
        llla = findViewById(R.id.llla);
        rra = findViewById(R.id.rra);
        nna = findViewById(R.id.nna);
        na = findViewById(R.id.na);
        ka.setOnClickListener(View.OnClickListener {
            if (uptoflag == 0) {
                uptofun()
            }
                letchange = TamilUtil.convertToTamil(0, ka.getText().toString())
                editTextSearch!!.append(letchange)
            })
        gna.setOnClickListener(View.OnClickListener {
            if (uptoflag == 0) {
                uptofun()
            }
                letchange = TamilUtil.convertToTamil(0, gna.getText().toString())
                editTextSearch!!.append(letchange)
            })
        cha.setOnClickListener(View.OnClickListener {
            if (uptoflag == 0) {
                uptofun()
            }
                letchange = TamilUtil.convertToTamil(0, cha.getText().toString())
                editTextSearch!!.append(letchange)
            })
        nya.setOnClickListener(View.OnClickListener {
            if (uptoflag == 0) {
               uptofun()
            }
                letchange = TamilUtil.convertToTamil(0, nya.getText().toString())
                editTextSearch!!.append(letchange)
            })
        // The shorter lambda form here behaves the same as the View.OnClickListener wrappers used
        // for the other consonants.
        ta.setOnClickListener {
            if (uptoflag == 0) {
               uptofun()
            }
            letchange = TamilUtil.convertToTamil(0, ta.getText().toString())
            editTextSearch!!.append(letchange)
        }
        nnna.setOnClickListener {
            if (uptoflag == 0) {
               uptofun()
            }
            letchange = TamilUtil.convertToTamil(0, nnna.getText().toString())
            editTextSearch!!.append(letchange)
        }
        tha.setOnClickListener {
            if (uptoflag == 0) {
                uptofun()
            }
            letchange = TamilUtil.convertToTamil(0, tha.getText().toString())
            editTextSearch!!.append(letchange)
        }
        pa.setOnClickListener {
            if (uptoflag == 0) {
                 uptofun()
            }
            letchange = TamilUtil.convertToTamil(0, pa.getText().toString())
            editTextSearch!!.append(letchange)
        }
        ma.setOnClickListener {
            if (uptoflag == 0) {
                uptofun()
            }
            letchange = TamilUtil.convertToTamil(0, ma.getText().toString())
            editTextSearch!!.append(letchange)
        }
        ya.setOnClickListener {
            if (uptoflag == 0) {
                uptofun()
            }
            letchange = TamilUtil.convertToTamil(0, ya.getText().toString())
            editTextSearch!!.append(letchange)
        }
        ra.setOnClickListener(View.OnClickListener {
            if (uptoflag == 0) {
                uptofun()
            }
                letchange = TamilUtil.convertToTamil(0, ra.getText().toString())
                editTextSearch!!.append(letchange)
            })
        la.setOnClickListener {
            if (uptoflag == 0) {
                 uptofun()
            }
            letchange = TamilUtil.convertToTamil(0, la.getText().toString())
            editTextSearch!!.append(letchange)
        }
        va.setOnClickListener {
            if (uptoflag == 0) {
                 uptofun()
            }
            letchange = TamilUtil.convertToTamil(0, va.getText().toString())
            editTextSearch!!.append(letchange)
        }
        lla.setOnClickListener {
            if (uptoflag == 0) {
                uptofun()
            }
            letchange = TamilUtil.convertToTamil(0, lla.getText().toString())
            editTextSearch!!.append(letchange)
        }
        llla.setOnClickListener {
            if (uptoflag == 0) {
                 uptofun()
            }
            letchange = TamilUtil.convertToTamil(0, llla.getText().toString())
            editTextSearch!!.append(letchange)
        }
        rra.setOnClickListener {
            if (uptoflag == 0) {
                uptofun()
            }
            letchange = TamilUtil.convertToTamil(0, rra.getText().toString())
            editTextSearch!!.append(letchange)
        }
        nna.setOnClickListener {
            if (uptoflag == 0) {
                uptofun()
            }
            letchange = TamilUtil.convertToTamil(0, nna.getText().toString())
            editTextSearch!!.append(letchange)
        }
        na.setOnClickListener {
            if (uptoflag == 0) {
                uptofun()
            }
            letchange = TamilUtil.convertToTamil(0, na.getText().toString())
            editTextSearch!!.append(letchange)
        }
        // These twelve keys carry both roles. uptofun relabels them, and each handler branches on
        // uptoflag to either insert a standalone vowel or combine with letchange.
        a = findViewById(R.id.a);
        aa = findViewById(R.id.aa);
        e = findViewById(R.id.e);
        ee = findViewById(R.id.ee);
        o = findViewById(R.id.o);
        oo = findViewById(R.id.oo);
        ye = findViewById(R.id.ye);
        yea = findViewById(R.id.yea);
        i = findViewById(R.id.i);
        oh = findViewById(R.id.oh);
        ohh = findViewById(R.id.ohh);
        ow = findViewById(R.id.ow);
        // In sign mode this key appends ";" and sets otherflag, but it does not call uptofun, so
        // the keyboard stays in sign mode after it.
        a.setOnClickListener(View.OnClickListener {
            if (uptoflag == 0) {
                // This local val shadows the letchange field, so typing a standalone vowel leaves
                // the field holding the last consonant.
                val letchange = TamilUtil.convertToTamil(0, a.getText().toString())
                editTextSearch.append(letchange)


            } else {
                otherflag = 1;
                editTextSearch.append(";")
            }
        })
        // In sign mode this key appends a single fixed code after the consonant, then calls
        // uptofun to return the keys to standalone vowels. The e and ee keys below do the same
        // with their own codes.
        aa.setOnClickListener(View.OnClickListener {
            if (uptoflag == 0) {

                val letchange = TamilUtil.convertToTamil(0, aa.getText().toString())
                editTextSearch.append(letchange)
            } else {
                otherflag = 1;
                editTextSearch.append("h")
                uptofun()
            }
        })
        e.setOnClickListener(View.OnClickListener {
            if (uptoflag == 0) {
                val letchange = TamilUtil.convertToTamil(0, e.getText().toString())
                editTextSearch.append(letchange)


            } else {
                otherflag = 1;
                editTextSearch.append("p")
                uptofun()
            }
        })
        ee.setOnClickListener(View.OnClickListener {
            if (uptoflag == 0) {

                val letchange = TamilUtil.convertToTamil(0, ee.getText().toString())
                editTextSearch.append(letchange)

            } else {
                otherflag = 1;
                editTextSearch.append("P")
                uptofun()
            }
        })
        // In sign mode the combined form depends on which consonant code is in letchange, so the
        // key cannot just append a suffix as the aa key does.
        o.setOnClickListener(View.OnClickListener {
            if (uptoflag == 0) {

                val letchange = TamilUtil.convertToTamil(0, o.getText().toString())
                editTextSearch.append(letchange)


            } else {

                // Each matching case deletes one character, which is expected to be the consonant
                // just typed, and appends the replacement code. For example, with letchange "k"
                // the field loses its last character and gains "K". The text changes twice, so the
                // search runs twice.
                when (letchange) {
                    "[" -> {
                        editTextSearch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        editTextSearch.append("[{")
                    }

                    "\\" -> {
                        editTextSearch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        editTextSearch.append("\\{")
                    }

                    "]" -> {
                        editTextSearch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        editTextSearch.append("]{")
                    }

                    "d" -> {
                        editTextSearch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        editTextSearch.append("D")
                    }

                    "e" -> {
                        editTextSearch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        editTextSearch.append("E")
                    }

                    "f" -> {
                        editTextSearch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        editTextSearch.append("F")
                    }

                    "g" -> {
                        editTextSearch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        editTextSearch.append("G")
                    }

                    "j" -> {
                        editTextSearch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        editTextSearch.append("J")
                    }

                    "k" -> {
                        editTextSearch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        editTextSearch.append("K")
                    }

                    "l" -> {
                        editTextSearch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        editTextSearch.append("L")
                    }

                    "q" -> {
                        editTextSearch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        editTextSearch.append("q{")
                    }

                    "r" -> {
                        editTextSearch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        editTextSearch.append("R")
                    }

                    "s" -> {
                        editTextSearch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        editTextSearch.append("S")
                    }

                    "t" -> {
                        editTextSearch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        editTextSearch.append("T")
                    }

                    "u" -> {
                        editTextSearch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        editTextSearch.append("U")
                    }

                    "z" -> {
                        editTextSearch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        editTextSearch.append("Z")
                    }

                    "y" -> {
                        editTextSearch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        editTextSearch.append("Y")
                    }

                    "a" -> {
                        editTextSearch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        editTextSearch.append("A")
                    }

                    "`" -> {
                        editTextSearch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        editTextSearch.append("`{")
                    }

                    "w" -> {
                        editTextSearch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        editTextSearch.append("W")
                    }

                    "o" -> {
                        editTextSearch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        editTextSearch.append("O")
                    }

                    "Q" -> {
                        editTextSearch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        editTextSearch.append("Q{")
                    }

                    else -> {
                        editTextSearch.append(o.getText().toString())
                    }
                }
                // Switches the keys back to standalone vowels after the combined form has been
                // typed.
                uptofun()

            }
        })
        // Uses the same structure as the o key with a second replacement table. Some cases replace
        // the consonant with a multi-character code, such as "s{h" for "s". The else branch
        // appends this key's own label.
        oo.setOnClickListener(View.OnClickListener {
            if (uptoflag == 0) {
                val letchange = TamilUtil.convertToTamil(0, oo.getText().toString())
                editTextSearch.append(letchange)

            } else {

                when (letchange) {
                    "[" -> {
                        editTextSearch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        editTextSearch.append("[_")
                    }

                    "\\" -> {
                        editTextSearch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        editTextSearch.append("\\_")
                    }

                    "]" -> {
                        editTextSearch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        editTextSearch.append("]_")
                    }

                    "d" -> {
                        editTextSearch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        editTextSearch.append("D}")
                    }

                    "e" -> {
                        editTextSearch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        editTextSearch.append("E}")
                    }

                    "f" -> {
                        editTextSearch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        editTextSearch.append("\$")
                    }

                    "g" -> {
                        editTextSearch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        editTextSearch.append("g+")
                    }

                    "j" -> {
                        editTextSearch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        editTextSearch.append("J}")
                    }

                    "k" -> {
                        editTextSearch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        editTextSearch.append("%")
                    }

                    "l" -> {
                        editTextSearch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        editTextSearch.append("^")
                    }

                    "q" -> {
                        editTextSearch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        editTextSearch.append("q+")
                    }

                    "r" -> {
                        editTextSearch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        editTextSearch.append("#")
                    }

                    "s" -> {
                        editTextSearch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        editTextSearch.append("s{h")
                    }

                    "t" -> {
                        editTextSearch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        editTextSearch.append("t+")
                    }

                    "u" -> {
                        editTextSearch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        editTextSearch.append("&")
                    }

                    "z" -> {
                        editTextSearch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        editTextSearch.append("Z}")
                    }

                    "y" -> {
                        editTextSearch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        editTextSearch.append("Y}")
                    }

                    "a" -> {
                        editTextSearch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        editTextSearch.append("a+")
                    }

                    "`" -> {
                        editTextSearch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        editTextSearch.append("`_")
                    }

                    "w" -> {
                        editTextSearch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        editTextSearch.append("W}")
                    }

                    "o" -> {
                        editTextSearch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        editTextSearch.append("*")
                    }

                    "Q" -> {
                        editTextSearch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        editTextSearch.append("Q{h")
                    }

                    else -> {
                        editTextSearch.append(oo.getText().toString())
                    }
                }
                uptofun()

            }
        })
        // Passes the consonant plus "n" through convertToTamil in mode 5. x.replace(x, conv) swaps
        // the whole non-empty string for conv, so newString always equals conv. For example,
        // letchange "k" makes the key delete one character and append convertToTamil(5, "kn").
        ye.setOnClickListener(View.OnClickListener {
            if (uptoflag == 0) {
                val letchange = TamilUtil.convertToTamil(0, ye.getText().toString())
                editTextSearch.append(letchange)


            } else {
                if (letchange.length > 0) {

                    val conv = TamilUtil.convertToTamil(5, letchange + "n")
                    val x = letchange
                    val newString = x.replace(x, conv)
                    editTextSearch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                    editTextSearch.append(newString)

                } else {
                    // With no consonant recorded, the raw code "n" is appended without conversion.
                    editTextSearch.append("n")
                }
                uptofun()

            }
        })
        // Works like the ye key with the suffix "N" and the fallback "N".
        yea.setOnClickListener(View.OnClickListener {
            if (uptoflag == 0) {
                val letchange = TamilUtil.convertToTamil(0, yea.getText().toString())
                editTextSearch.append(letchange)


            } else {
                if (letchange.length > 0) {

                    val conv = TamilUtil.convertToTamil(5, letchange + "N")
                    val x = letchange
                    val newString = x.replace(x, conv)
                    editTextSearch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                    editTextSearch.append(newString)

                } else {
                    editTextSearch.append("N")
                }
                uptofun()

            }
        })
        // Works like the ye key with the suffix "i" and the fallback "i".
        i.setOnClickListener(View.OnClickListener {
            if (uptoflag == 0) {
                val letchange = TamilUtil.convertToTamil(0, i.getText().toString())
                editTextSearch.append(letchange)


            } else {

                if (letchange.length > 0) {
                    val conv = TamilUtil.convertToTamil(5, letchange + "i")
                    val x = letchange
                    val newString = x.replace(x, conv)
                    editTextSearch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                    editTextSearch.append(newString)
                } else {
                    editTextSearch.append("i")

                }
                uptofun()
            }
        })
        // Uses a two-character suffix, "nh", in mode 5. When letchange is empty, the fallback
        // appends the key's sign label as it stands, not a raw code.
        oh.setOnClickListener {
            if (uptoflag == 0) {
                val letchange = TamilUtil.convertToTamil(0, oh.getText().toString())
                editTextSearch.append(letchange)

            } else {

                if (letchange.length > 0) {
                    val conv = TamilUtil.convertToTamil(5, letchange + "nh")
                    val x = letchange
                    val newString = x.replace(x, conv)
                    editTextSearch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                    editTextSearch.append(newString)

                } else {
                    editTextSearch.append(oh.getText().toString())
                }
                uptofun()
            }
        }
        // Works like the oh key with the suffix "Nh" and the key's own label as the fallback.
        ohh.setOnClickListener {
            if (uptoflag == 0) {
                val letchange = TamilUtil.convertToTamil(0, ohh.getText().toString())
                editTextSearch.append(letchange)

            } else {

                if (letchange.length > 0) {
                    val conv = TamilUtil.convertToTamil(5, letchange + "Nh")
                    val x = letchange
                    val newString = x.replace(x, conv)
                    editTextSearch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                    editTextSearch.append(newString)

                } else {
                    editTextSearch.append(ohh.getText().toString())
                }
                uptofun()

            }
        }
        // Works like the oh key with the suffix "ns" and the key's own label as the fallback.
        ow.setOnClickListener {
            if (uptoflag == 0) {
                val letchange = TamilUtil.convertToTamil(0, ow.getText().toString())
                editTextSearch.append(letchange)

            } else {

                if (letchange.length > 0) {
                    val conv = TamilUtil.convertToTamil(5, letchange + "ns")
                    val x = letchange
                    val newString = x.replace(x, conv)
                    editTextSearch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                    editTextSearch.append(newString)

                } else {
                    editTextSearch.append(ow.getText().toString())
                }
                uptofun()

            }
        }
    }

    /**
     * Toggles uptoflag between 0 and 1 and relabels the twelve vowel keys to match. Because labels
     * are reread in several handlers, this must run whenever the mode changes so that what the
     * keys show matches what they insert.
     */
    private fun uptofun() {
        if (uptoflag == 0) {
            uptoflag = 1
        } else if (uptoflag == 1) {
            uptoflag = 0
        }
        // Mode 0 restores the standalone-vowel labels. The handlers then pass these labels through
        // convertToTamil with mode 0.
        if (uptoflag == 0) {
            a.setText(applicationContext.getString(R.string.a))
            aa.setText(applicationContext.getString(R.string.aa))
            e!!.setText(applicationContext.getString(R.string.e))
            ee.setText(applicationContext.getString(R.string.ee))
            o!!.setText(applicationContext.getString(R.string.o))
            oo.setText(applicationContext.getString(R.string.oo))
            ye.setText(applicationContext.getString(R.string.ye))
            yea.setText(applicationContext.getString(R.string.yea))
            i!!.setText(applicationContext.getString(R.string.i))
            oh.setText(applicationContext.getString(R.string.oh))
            ohh.setText(applicationContext.getString(R.string.ohh))
            ow.setText(applicationContext.getString(R.string.ow))
        } else if (uptoflag == 1) {
            // Mode 1 shows the sign labels. The o, oo, oh, ohh and ow keys append their label
            // directly in some fallback cases, so these strings can end up in the search text.
            a!!.setText(applicationContext.getString(R.string.dot))
            aa.setText(applicationContext.getString(R.string.umaa))
            e!!.setText(applicationContext.getString(R.string.ume))
            ee.setText(applicationContext.getString(R.string.umee))
            o!!.setText(applicationContext.getString(R.string.umo))
            oo.setText(applicationContext.getString(R.string.umoo))
            ye.setText(applicationContext.getString(R.string.umye))
            yea.setText(applicationContext.getString(R.string.umyea))
            i!!.setText(applicationContext.getString(R.string.umai))
            // These three labels are built by joining two string resources, because there is no
            // single resource for the combined sign.
            oh.setText(applicationContext.getString(R.string.umye) + applicationContext.getString(R.string.umaa))
            ohh.setText(applicationContext.getString(R.string.umyea) + applicationContext.getString(R.string.umaa))
            ow.setText(applicationContext.getString(R.string.umye) + applicationContext.getString(R.string.llla))
        }
    }
    /**
     * This rebuilds newtablename from scratch for searchText. Empty searchText runs no query and shows no_con.
     * Matches are appended in table order: main_table, then vilakala_samayal, then
     * kiramathu_samayal. main_table rows whose Explanation is exactly '-' are left out. Each
     * nonempty result gets a fresh layout manager and adapter.
     */
    fun setada(searchText: String) {
        // Clearing first means a search with no matches, or an empty search, leaves the list empty
        // instead of holding stale rows.
        newtablename.clear();
        if (searchText.length > 0) {
            // Escape quotes so the search text cannot break out of the SQL literal
            val safeStr = searchText.replace("'", "''")
            // Rows whose Explanation is NULL are dropped too. In SQL, NULL = '-' gives NULL, NOT
            // NULL is still NULL, and WHERE treats NULL as false.
            var cursor = db.getQry("select id,SubCat3,image_name from main_table where SubCat3 like '%$safeStr%' and not Explanation='-' ");
            // The three tables use different name columns, SubCat3, subcategory and category. All
            // of them are read at index 1 and stored under the same resipeNames key, so the
            // adapter does not need to know which table a row came from.
            var vilakalaCursor = db.getQry("select id,subcategory,image_name from vilakala_samayal where subcategory like '%$safeStr%'");
            var kiramathuCursor = db.getQry("select id,category,image_name from kiramathu_samayal where category like '%$safeStr%'");

            // The !! throws a NullPointerException if getQry returns null. moveToPosition(i) puts
            // the cursor on row i before columns 0 to 2 are read in the SELECT's order: id, name,
            // image name.
            for (i in 0 until cursor!!.count) {
                cursor.moveToPosition(i)
                // Concatenating with "" turns a NULL column into the text "null". The id is stored
                // as a decimal string so the click handler can parse it back with toInt.
                var hashmaphomepage = hashMapOf(
                    "idd" to cursor.getInt(0).toString(),
                    "resipeNames" to "" + cursor.getString(1),
                    "resipeimg" to "" + cursor.getString(2),
                    "tablename" to "main_table")
                newtablename.add(hashmaphomepage)
            }
            // Each cursor is closed as soon as its rows are copied into the list. All three
            // queries have already run by this point.
            cursor.close()
            for (i in 0 until vilakalaCursor!!.count) {
                vilakalaCursor.moveToPosition(i);
                var hashmaphomepage = hashMapOf(
                    "idd" to vilakalaCursor.getInt(0).toString(),
                    "resipeNames" to "" + vilakalaCursor.getString(1),
                    "resipeimg" to "" + vilakalaCursor.getString(2),
                    "tablename" to "vilakala_samayal");
                newtablename.add(hashmaphomepage)
            }
            vilakalaCursor.close()
            for (i in 0 until kiramathuCursor!!.count) {
                kiramathuCursor.moveToPosition(i);
                var hashmaphomepage = hashMapOf(
                    "idd" to kiramathuCursor.getInt(0).toString(),
                    "resipeNames" to "" + kiramathuCursor.getString(1),
                    "resipeimg" to "" + kiramathuCursor.getString(2),
                    "tablename" to "kiramathu_samayal");
                newtablename.add(hashmaphomepage)
            }
            kiramathuCursor.close()
            // Every successful search gets a new layout manager and a new adapter, so the
            // RecyclerView rebinds all rows from the current newtablename.
            if(newtablename.size>0){
                listView.visibility=View.VISIBLE
                noCon.visibility=View.GONE
                var lay = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
                listView.layoutManager = lay
                val adapter = ListViewAdapter()
                listView.adapter = adapter
            }
            else{
                // The previously attached adapter stays on the hidden list, but it now reports
                // zero items because it reads the cleared list.
                listView.visibility=View.GONE
                noCon.visibility=View.VISIBLE
            }
        }
        else{
            listView.visibility=View.GONE
            noCon.visibility=View.VISIBLE
        }
    }
    /**
     * An inner class, so it reads newtablename, editTextSearch and the activity's resources
     * directly. getItemCount follows the list's current size.
     */
    private inner class ListViewAdapter() :
        RecyclerView.Adapter<ListViewAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // Inflates search_item with attachToRoot set to false, because RecyclerView attaches
            // the row view itself.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.search_item, parent, false)
            return ViewHolder(view)
        }

        /**
         * Binds the row at this position. It sets the typeface, the name text, the drawable found
         * by name and a click handler that opens the recipe.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // The typeface is applied on every bind because the view holder may be reused for
            // another row.
            Utils.settypeface(this@SearchActivity, holder.addedTextView)
            if (editTextSearch.text.toString().length > 0) {
                // The split point is the search text's length, capped at the name's length because
                // LIKE wildcards in the search text can match shorter names. For example, the name
                // "abcdef" with "ab" typed gives red "ab" and black "cdef". The red part is always
                // the first characters of the name, wherever the match actually lies.
                val cut = minOf(editTextSearch.text.toString().length, newtablename.get(position)["resipeNames"]!!.length)
                var ssub = newtablename.get(position)["resipeNames"]!!.substring(cut)
                ssub = "<font color='#000000'>$ssub</font>"
                var ssubb = newtablename.get(position)["resipeNames"]!!.substring(0, cut)
                ssubb = "<font color='#EE0000'>$ssubb</font>"
                holder.addedTextView.setText(HtmlCompat.fromHtml(ssubb + ssub, HtmlCompat.FROM_HTML_MODE_LEGACY))
            } else {
                holder.addedTextView.setText(
                    HtmlCompat.fromHtml(
                        "<font color='#000000'>" + newtablename.get(
                            position)["resipeNames"] + "</font>",
                        HtmlCompat.FROM_HTML_MODE_LEGACY
                    )
                )
            }
           holder.addedTextView.setTextColor(Color.BLACK)
            if (editTextSearch.text.toString().length > 0) {
                holder.addedTextView.setText(HtmlCompat.fromHtml(
                        Regex("" + convertToTamil(0, editTextSearch.text.toString())).replace(
                            newtablename.get(
                                position)["resipeNames"]!!, "<font color='#EE0000'>" + convertToTamil(
                                0,
                                editTextSearch.text.toString()) + "</font>"),
                        HtmlCompat.FROM_HTML_MODE_LEGACY))
            }
            var text:String= newtablename.get(
                position)["resipeNames"]!!
            Log.e("kozhiii",convertToTamil(0,text)).toString()
            // getIdentifier looks up a drawable whose name equals the stored image_name and
            // returns 0 when none exists, for example when the column was NULL and the text is
            // "null".
            val imageResId = resources.getIdentifier(newtablename.get(position)["resipeimg"], "drawable", packageName)
            // Sets the displayed text to the whole recipe name passed through convertToTamil with
            // mode 0.
            holder.addedTextView.setText("" + convertToTamil(0, newtablename.get(position)["resipeNames"].toString()))
            holder.addedImageView.setImageResource(imageResId)
            // The click handler keeps the position from bind time and looks the row up in
            // newtablename when tapped. No intent extras are used; the id goes under "IDD" and the
            // table name under "IDDtable" through SharedPreference before the activity starts.
            holder.itemView.setOnClickListener {
                // This local a shadows the keyboard button field of the same name inside this
                // lambda.
                var a = SharedPreference()
                var intent = Intent(this@SearchActivity, Main_Activity_123::class.java)
                // The !! and toInt depend on every row having an idd string made from getInt,
                // which setada guarantees.
                a.putInt(this@SearchActivity, "IDD", newtablename.get(position)["idd"]!!.toInt())
                a.putString(this@SearchActivity, "IDDtable", newtablename.get(position)["tablename"])
                println("tablepos : ${newtablename.get(position)["tablename"]}")
                println("tableidd : ${newtablename.get(position)["idd"]}")
                startActivity(intent)
            }
        }

        override fun getItemCount(): Int {
            return newtablename.size
        }

        /**
         * Looks up the name view (header) and the image view (imgg) once per inflated row, so
         * binding does not search the view tree again.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var addedTextView: TextView = itemView.findViewById(R.id.header)
            var addedImageView: ImageView = itemView.findViewById(R.id.imgg)
        }
    }
}
