/*
 * Runs a disease reference start screen: it lists every disease stored in the local profile store,
 * with a strip of first letters for jumping through the list. A toolbar search loads live hints
 * while the user types and runs a combined server and local search on Enter. A side drawer links
 * to bookmarks, about, history, sharing and a language chooser. onCreate wires views, search and
 * then the drawer, while onResume rebuilds the list and letter strip every time the screen
 * returns. The search open/closed state lives in searchBtn, shared by the search icon handler and
 * onBackPressed; a language change resets stored data and restarts through Splash.
 */
package ru.weltedex.spravochnik;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.weltedex.spravochnik.Adapters.AllDisRVAdapter;
import ru.weltedex.spravochnik.Adapters.ArticlesAdapter;
import ru.weltedex.spravochnik.Adapters.ThingsRVAdapter;
import ru.weltedex.spravochnik.Async.AHintsLoader;
import ru.weltedex.spravochnik.Async.IHintsLoaded;
import ru.weltedex.spravochnik.HTTP.Config;
import ru.weltedex.spravochnik.HTTP.OnTaskCompleted;
import ru.weltedex.spravochnik.HTTP.Post;
import ru.weltedex.spravochnik.Models.Article;
import ru.weltedex.spravochnik.Models.Thing;
import ru.weltedex.spravochnik.Models.Type;
import ru.weltedex.spravochnik.Models.Utils;
import ru.weltedex.spravochnik.SQLite.ProfileUser;
import ru.weltedex.spravochnik.initLibs.AppLab;

public class OnlyDiseaseStartActivity extends AppCompatActivity {

	EditText searchField;
	/**
	 * True while the search field is closed and the icon shows the search glyph; the icon handler
	 * and onBackPressed flip it, so both must keep it in step with what is visible.
	 */
	boolean searchBtn = true;
	AppCompatImageView searchIcon;
	/**
	 * preference stores the chosen locale under "loc", and pref stores the "lastUpdate" value that
	 * a language change resets.
	 */
	SharedPreferences preference, pref;

	ProgressBar progress;
	RecyclerView searchResult;
	RelativeLayout letterLayout;

	/**
	 * The most recent hints task, kept so each new keystroke or a full search can cancel it before
	 * its results land over newer ones.
	 */
	AHintsLoader hintsLoader;
	RecyclerView allDiseases;
	AllDisRVAdapter allDisAdapter;
	/**
	 * Each pair holds the list position where a first letter begins, then that letter as shown in
	 * the index strip.
	 */
	List<Pair<Integer, String>> ABC;
	ProfileUser user;

	DrawerLayout mainDrawer;
	/**
	 * Set by the language radio group and read when the dialog closes; it stays null until a
	 * button has been checked.
	 */
	String selectedLocale;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView has to come before initFields, because every findViewById there reads the
		// inflated layout. initNavView runs last: it assigns mainDrawer, which the back button
		// needs in non-"ru" locales.
		super.onCreate(savedInstanceState);
		preference = getSharedPreferences("locale", MODE_PRIVATE);
		pref = getSharedPreferences("upd", MODE_PRIVATE);
		setContentView(R.layout.only_diseases_start_activity);
		initFields();
		setSearchListener();
		Toolbar toolbar = findViewById(R.id.main_toolbar);
		setSupportActionBar(toolbar);
		Fabric.with(this, new Crashlytics());
		initNavView();
	}

	/**
	 * Caches the views that later handlers reuse and wires two buttons; it can run again after a
	 * layout swap so the cached references point at the new views.
	 */
	private void initFields() {
		progress = findViewById(R.id.progress);
		searchResult = findViewById(R.id.result_rv);
		searchIcon = findViewById(R.id.search);
		letterLayout = findViewById(R.id.letter_layout);

		findViewById(R.id.checkEthernetButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swaps the whole content view and re-runs initFields and setSearchListener so the
				// cached fields and listeners belong to the new layout; initNavView is not re-run
				// here.
				setContentView(R.layout.diseases_groups_activity);
				Toolbar toolbar = findViewById(R.id.main_toolbar);
				setSupportActionBar(toolbar);
				initFields();
				setSearchListener();
			}
		});

		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In the "ru" locale the button hides the keyboard and acts as back; in any other
				// locale it opens the drawer. getCurrentFocus can return null, and the catch just
				// logs that case.
				if (Config.cur_local.equals("ru")) {
					try {
						InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
						inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
					} catch (Exception e) {
						Log.e("back_btn click", e.getMessage());
					}
					onBackPressed();
				} else {
					mainDrawer.openDrawer(Gravity.START);
				}
			}
		});
	}

	private void initNavView() {
		mainDrawer = findViewById(R.id.drawer_layout);
		ImageView back = findViewById(R.id.back_btn);
		back.setImageDrawable(getResources().getDrawable(R.drawable.drawer_bar));

		LinearLayout bookmarks = findViewById(R.id.bookmarks);
		// Height is 96 dp in pixels, e.g. density 2.0 gives 192 px; the top margin equals the
		// status bar height so the header is not drawn beneath it.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (96 * Resources.getSystem().getDisplayMetrics().density));
		lp.setMargins(0, getStatusBarHeight(), 0, 0);
		bookmarks.setLayoutParams(lp);
		bookmarks.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), BookmarksActivity.class);
				startActivity(intent);
			}
		});

		findViewById(R.id.about).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), AboutActivity.class);
				startActivity(intent);
			}
		});

		findViewById(R.id.history).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), HistoryActivity.class);
				startActivity(intent);
			}
		});

		findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				String textToSend = getString(R.string.shared_text_to_send) + "https://play.google.com/store/apps/details?id=com.example.app";
				intent.putExtra(Intent.EXTRA_TEXT, textToSend);
				// The SHARE event is sent only if starting the chooser did not throw; with no
				// matching activity a short error toast appears instead.
				try {
					startActivity(Intent.createChooser(intent, "Описание действия"));
					if (AppLab.sAdverlaba != null) {
						AppLab.sAdverlaba.sendEvent("SHARE");
					}
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(getApplicationContext(), "Ошибка", Toast.LENGTH_SHORT).show();
				}
			}
		});

		findViewById(R.id.change_language).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeLocaleDialog();
			}
		});

	}

	@Override
	protected void onResume() {
		// The list and letter strip are rebuilt on every resume, with a new adapter each time, so
		// data changed on other screens shows up here.
		super.onResume();
		initAllDiseasesList();
	}

	private void initAllDiseasesList() {
		// ProfileUser is created once and reused here and in search.
		if (user == null) user = new ProfileUser(this);
		List<Thing> diseasesList = user.getDiseasesList();
		allDiseases = findViewById(R.id.allDiseasesList);
		allDiseases.setLayoutManager(new LinearLayoutManager(this));
		allDisAdapter = new AllDisRVAdapter(diseasesList, this);
		allDiseases.setAdapter(allDisAdapter);
		addABCButtons(diseasesList);
	}

	/**
	 * Walks the list in order and records a new letter wherever the first character differs,
	 * case-insensitively, from the previous name's. For example "Angina", "asthma", "Bronchitis"
	 * give (0,"A") and (2,"B"). A letter repeats if its names are not next to each other. With an
	 * empty list the existing strip is left untouched.
	 */
	private void addABCButtons(List<Thing> diseasesList) {
		if (!diseasesList.isEmpty()) {
			LinearLayout ABCLayout = findViewById(R.id.ABC_layout);
			ABCLayout.removeAllViews();
			ABC = new ArrayList<>();
			ABC.add(new Pair<>(0, diseasesList.get(0).getName().substring(0, 1)));
			for (int i = 1; i < diseasesList.size(); i++) {
				if (!diseasesList.get(i).getName().substring(0, 1).toLowerCase().equals(diseasesList.get(i - 1).getName().substring(0, 1).toLowerCase())) {
					ABC.add(new Pair<>(i, diseasesList.get(i).getName().substring(0, 1)));
				}
			}
			// Density is truncated to an int, so 2.75 gives 2 px of vertical padding per letter.
			int dp = (int) Resources.getSystem().getDisplayMetrics().density;
			for (int i = 0; i < ABC.size(); i++) {

				// Copied into a final local so the touch listener keeps this letter's index into
				// ABC.
				final int pos = i;
				TextView txt = new TextView(this);
				txt.setText(ABC.get(i).second);
				txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
				txt.setTextColor(Color.parseColor("#ffffff"));
				txt.setPadding(0, dp, 0, dp);
				txt.setGravity(Gravity.CENTER_HORIZONTAL);
				ABCLayout.addView(txt);
				addTouchListener(txt, pos);
			}
		}
	}

	/**
	 * Shows a large preview of the letter while a finger is down, then on release or cancel hides
	 * it and scrolls so the letter's first disease sits at the top of the list.
	 */
	private void addTouchListener(View view, final int pos)
	{
		view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent motionEvent)
			{
				int action = motionEvent.getAction();

				final int letterLayoutId = R.id.letter_layout;
				final int letterId = R.id.letter_tv;

				switch (action)
				{
					case MotionEvent.ACTION_DOWN:
					{
						findViewById(letterLayoutId).setVisibility(View.VISIBLE);
						((TextView)findViewById(letterLayoutId).findViewById(letterId)).setText(((TextView) view).getText());
						break;
					}
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
					{
						findViewById(letterLayoutId).setVisibility(View.GONE);
						((LinearLayoutManager) ((RecyclerView) findViewById(R.id.allDiseasesList)).getLayoutManager()).scrollToPositionWithOffset(ABC.get(pos).first, 0);
						if (AppLab.sAdverlaba != null) AppLab.sAdverlaba.sendEvent("ABC_CLICK");
						break;
					}
					default:
						break;
				}
				// Returning true consumes ACTION_DOWN, which Android requires for the same view to
				// receive the later UP or CANCEL events.
				return true;
			}
		});
	}

	/**
	 * Called again after a layout swap, so it re-reads search_field from the current layout before
	 * attaching listeners.
	 */
	private void setSearchListener() {
		searchField = findViewById(R.id.search_field);
		searchIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening: the title is replaced by the field, the field takes focus and the
				// keyboard is requested; the icon becomes a close glyph.
				if (searchBtn) {
					findViewById(R.id.app_name_tv).setVisibility(View.GONE);
					searchField.setVisibility(View.VISIBLE);
					try {
						searchField.setEnabled(true);
						searchField.requestFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
					} catch (Exception e) {
						Log.e("Show keyboard: ", e.getMessage());
					}
					searchIcon.setImageResource(R.drawable.baseline_close_24);
					searchBtn = false;
				} else {
					// Closing: getCurrentFocus may be null after clearFocus, which the catch
					// absorbs. Clearing the text fires onTextChanged with empty text, which only
					// cancels any pending hints task.
					try {
						getWindow().getDecorView().clearFocus();
						InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					} catch (Exception e) {
						Log.e("Hide keyboard: ", e.getMessage());
					}
					searchField.setText("");
					findViewById(R.id.app_name_tv).setVisibility(View.VISIBLE);
					searchField.setVisibility(View.GONE);
					searchIcon.setImageResource(R.drawable.search);
					findViewById(R.id.search_result).setVisibility(View.GONE);
					searchBtn = true;
				}
			}
		});

		searchField.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of Enter runs the full search and is consumed; other keys fall
				// through to normal editing.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					search();
					return true;
				}
				return false;
			}
		});

		searchField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every edit cancels the previous hints task first, so only the newest text can
				// produce hints.
				if (hintsLoader != null) hintsLoader.cancel(true);
				if (searchField.getText().toString().length() > 0) {
					findViewById(R.id.not_found).setVisibility(View.GONE);

					// One character clears the hints and hides the panel; two or more start a
					// hints load.
					if (searchField.getText().toString().length() > 1) {
						// A null adapter means no hints are on screen yet. The first load also
						// sets the layout manager and reveals the panels, while later loads only
						// swap the adapter.
						if (searchResult.getAdapter() == null) {
							hintsLoader = new AHintsLoader(getApplicationContext(), new IHintsLoaded() {
								@Override
								public void onSuccess(List<Thing> things) {
									ThingsRVAdapter adapter = new ThingsRVAdapter(getApplicationContext(), things);
									searchResult.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
									searchResult.setAdapter(adapter);
									searchResult.invalidate();
									searchResult.setVisibility(View.VISIBLE);
									// The text is read when hints arrive, not when the request was
									// made.
									Utils.searchQuery = searchField.getText().toString();
									findViewById(R.id.search_result).setVisibility(View.VISIBLE);
								}

								@Override
								public void onCanceled() {

								}
							});
							hintsLoader.execute(searchField.getText().toString());
						} else {
							hintsLoader = new AHintsLoader(getApplicationContext(), new IHintsLoaded() {
								@Override
								public void onSuccess(List<Thing> things) {
									ThingsRVAdapter adapter = new ThingsRVAdapter(getApplicationContext(), things);
									searchResult.setAdapter(adapter);
									Utils.searchQuery = searchField.getText().toString();
								}

								@Override
								public void onCanceled() {

								}
							});
							hintsLoader.execute(searchField.getText().toString());
						}
					} else {
						// Nulling the adapter sends the next two-character input back through the
						// first-load branch.
						searchResult.setAdapter(null);
						findViewById(R.id.search_result).setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Cancels pending hints, shows an empty result list, then posts the query to the server. On
	 * reply, server diseases come first, followed by local matches; if both are empty and the
	 * server sent status 2, its articles are shown instead, otherwise "not found".
	 */
	private void search() {
		findViewById(R.id.not_found).setVisibility(View.GONE);
		if (hintsLoader != null) hintsLoader.cancel(true);
		Utils.searchQuery = searchField.getText().toString();
		// Captured once so the local search uses the text as it was on Enter, even if the field
		// changes before the reply.
		final String query = Utils.searchQuery;
		if (user == null) user = new ProfileUser(this);
		findViewById(R.id.search_result).setVisibility(View.VISIBLE);
		final List<Thing> founded = new ArrayList<>();
		ThingsRVAdapter adapter = new ThingsRVAdapter(getApplicationContext(), founded);
		searchResult.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
		searchResult.setAdapter(adapter);
		if (AppLab.sAdverlaba != null) AppLab.sAdverlaba.sendEvent("SEARCH");

		Post post = new Post(getApplicationContext(), new OnTaskCompleted<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject hints = new JSONObject(result);
					// A missing status or 0 skips server diseases; only status 1 reads the
					// "diseases" array.
					if (hints.optInt("status", 0) != 0) {
						if (hints.optInt("status", 0) == 1) {
							JSONArray diseases = hints.getJSONArray("diseases");
							if (diseases != null && diseases.length() != 0) {
								for (int i = 0; i < diseases.length(); i++) {
									Thing disease = new Thing(diseases.getJSONObject(i).optString("name"),
											diseases.getJSONObject(i).optInt("id"), Type.disease);
									founded.add(disease);
								}
							}
						}
					}
					// Local matches are appended after server results with no de-duplication, so a
					// disease found by both appears twice.
					founded.addAll(user.search(query));
					if (founded.size() != 0) {
						findViewById(R.id.not_found).setVisibility(View.GONE);
						searchResult.setVisibility(View.VISIBLE);
						ThingsRVAdapter adapter = new ThingsRVAdapter(getApplicationContext(), founded);
						searchResult.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
						searchResult.setAdapter(adapter);
						searchResult.invalidate();
					} else if (hints.optInt("status", 0) == 2 && founded.isEmpty()) {
						List<Article> articles = new ArrayList<>();
						JSONArray posts = hints.getJSONArray("posts");
						if (posts != null && posts.length() != 0) {
							for (int i = 0; i < posts.length(); i++) {
								Article article = new Article(posts.getJSONObject(i).optString("post_title"),
										posts.getJSONObject(i).optString("preview"), posts.getJSONObject(i).optString("permalink"));
								articles.add(article);
							}
							searchResult.setVisibility(View.VISIBLE);
							ArticlesAdapter adapter = new ArticlesAdapter(articles);
							searchResult.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
							searchResult.setAdapter(adapter);
							searchResult.invalidate();
							if (articles.size() > 0) {
								String event = "RECEIVE_DOCTEK";
								// The event name records which source the articles came from,
								// based on the boolean "yandex" flag in the reply.
								if (hints.optBoolean("yandex")) event = "RECEIVE_YANDEX";
								if (AppLab.sAdverlaba != null) AppLab.sAdverlaba.sendEvent(event);
							}
						} else {
							findViewById(R.id.not_found).setVisibility(View.VISIBLE);
							searchResult.setVisibility(View.GONE);
							if (AppLab.sAdverlaba != null) AppLab.sAdverlaba.sendEvent("UNSUCCESS_SEARCH");
						}
					} else if (founded.isEmpty()) {
						findViewById(R.id.not_found).setVisibility(View.VISIBLE);
						searchResult.setVisibility(View.GONE);
						if (AppLab.sAdverlaba != null) AppLab.sAdverlaba.sendEvent("UNSUCCESS_SEARCH");
					}
					// Progress is hidden here on normal completion; the exception and failure
					// paths hide it through onJsonEmpty.
					progress.setVisibility(View.GONE);
				} catch(Exception e) {
					Log.e("JSONException in task", e.toString());
					onJsonEmpty();
				}
			}

			@Override
			public void onFailure(Exception e) {
				onJsonEmpty();
			}

			@Override
			public void onJsonEmpty() {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.checkInternet), Toast.LENGTH_LONG).show();
				progress.setVisibility(View.GONE);
			}
		});
		// The request runs asynchronously, so the spinner is shown right after it is queued and
		// stays until a callback hides it.
		post.execute("https://reference.example/api6/disease/search", Utils.searchQuery);
		progress.setVisibility(View.VISIBLE);
		searchResult.setVisibility(View.VISIBLE);
	}

	/**
	 * Reads the platform "status_bar_height" dimension by name and returns 0 px when the system
	 * does not define it.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	private void renameLocale(String locale) {
		selectedLocale = locale;
	}

	/**
	 * The dialog cannot be dismissed by back or an outside tap; its only button closes it and
	 * applies whatever language is selected.
	 */
	private void changeLocaleDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final View view = getLayoutInflater().inflate(R.layout.language_dialog, null);
		builder.setView(view);
		builder.setCancelable(false);
		RadioGroup group = view.findViewById(R.id.language_group);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					// The checked language turns blue (#2b7bff) and the other two turn black.
					case R.id.ru_button:
						((RadioButton) view.findViewById(R.id.ru_button)).setTextColor(Color.parseColor("#2b7bff"));
						((RadioButton) view.findViewById(R.id.en_button)).setTextColor(Color.parseColor("#000000"));
						((RadioButton) view.findViewById(R.id.es_button)).setTextColor(Color.parseColor("#000000"));
						renameLocale("ru");
						break;
					case R.id.en_button:
						((RadioButton) view.findViewById(R.id.ru_button)).setTextColor(Color.parseColor("#000000"));
						((RadioButton) view.findViewById(R.id.en_button)).setTextColor(Color.parseColor("#2b7bff"));
						((RadioButton) view.findViewById(R.id.es_button)).setTextColor(Color.parseColor("#000000"));
						renameLocale("en");
						break;
					case R.id.es_button:
						((RadioButton) view.findViewById(R.id.ru_button)).setTextColor(Color.parseColor("#000000"));
						((RadioButton) view.findViewById(R.id.en_button)).setTextColor(Color.parseColor("#000000"));
						((RadioButton) view.findViewById(R.id.es_button)).setTextColor(Color.parseColor("#2b7bff"));
						renameLocale("es");
						break;
				}
			}
		});
		// Pre-checks the radio matching the current resource language. That fires the listener and
		// sets selectedLocale, so closing without changes applies nothing when that language
		// equals Config.cur_local.
		if (getResources().getConfiguration().locale.getLanguage().toLowerCase().equals("ru")){
			((RadioButton) view.findViewById(R.id.ru_button)).setChecked(true);
		}
		if (getResources().getConfiguration().locale.getLanguage().toLowerCase().equals("en")){
			((RadioButton) view.findViewById(R.id.en_button)).setChecked(true);
		}
		if (getResources().getConfiguration().locale.getLanguage().toLowerCase().equals("es")){
			((RadioButton) view.findViewById(R.id.es_button)).setChecked(true);
		}

		final AlertDialog dialog = builder.create();
		// Despite its id, this button both dismisses the dialog and applies the selection.
		view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				changeLocale(selectedLocale);
			}
		});
		dialog.show();
	}

	/**
	 * The guard reads the field selectedLocale while the body uses the parameter; the dialog
	 * passes the field, so both hold the same value. It updates the resource locale, saves it
	 * under "loc", and sets "lastUpdate" to 0. It also clears stored diseases and then restarts
	 * through Splash.
	 */
	private void changeLocale(String locale){
		// selectedLocale stays null when no language button was ever checked
		if (selectedLocale != null && !selectedLocale.equals(Config.cur_local)){
			Resources res = getResources();
			DisplayMetrics dm = res.getDisplayMetrics();
			Configuration conf = res.getConfiguration();
			conf.locale = new Locale(locale);
			res.updateConfiguration(conf, dm);
			SharedPreferences.Editor editor = preference.edit();
			editor.putString("loc",locale);
			editor.apply();
			SharedPreferences.Editor edit = pref.edit();
			edit.putLong("lastUpdate", 0);
			edit.apply();
			ProfileUser user = new ProfileUser(this);
			user.clearDiseases();
			// A "fr" value would still be applied and saved, but would leave Config.cur_local as
			// it was.
			if (!locale.equals("fr")) Config.cur_local = locale;
			Intent intent = new Intent(this, Splash.class);
			startActivity(intent);
			// Finishing removes this screen, built with the old language's strings, from the back
			// stack.
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// While search is open, back closes it the same way as the close icon, though without
		// hiding the keyboard; otherwise it performs the default back action.
		if (!searchBtn) {
			searchField.setText("");
			findViewById(R.id.app_name_tv).setVisibility(View.VISIBLE);
			searchField.setVisibility(View.GONE);
			searchIcon.setImageResource(R.drawable.search);
			searchBtn = true;
			findViewById(R.id.search_result).setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}
}
