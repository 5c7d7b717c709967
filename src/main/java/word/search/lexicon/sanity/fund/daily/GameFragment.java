/*
 * Runs one level of a Game in a GameView and drives it from the view's callbacks. The Game comes
 * from the "game" argument, or from saved state after recreation. GameView reports selections,
 * found words, level progress and tag reveal back here. The fragment checks whether a word
 * matches, steps through solution highlighting, and on completion slides the header and footer
 * away and tells the host activity through GameFragmentListener. buttonsLocked gates the retry and
 * help buttons: it is set whenever a board is loaded, reset or resolved, and only onTagsRevealed
 * clears it.
 */
package word.search.lexicon.sanity.fund.daily;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ads.helper.AdsHelper;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import word.search.lexicon.sanity.fund.AppController;
import word.search.lexicon.sanity.fund.R;
import word.search.lexicon.sanity.fund.challenge.EventTracker;
import word.search.lexicon.sanity.fund.challenge.HintManager;
import word.search.lexicon.sanity.fund.challenge.SoundManager;
import word.search.lexicon.sanity.fund.customview.GameView;
import word.search.lexicon.sanity.fund.dialog.HelpDialog;
import word.search.lexicon.sanity.fund.gate.AppGate;
import word.search.lexicon.sanity.fund.model.Game;

public class GameFragment extends Fragment implements GameView.GameViewCallback {

	/**
	 * Implemented by the host activity; every call is skipped when the activity does not implement
	 * it.
	 */
	public static interface GameFragmentListener {
		public void onOutOfIndications();
		public void onTutorialRequested();
		public void onSolutionRequested();
		public void onLevelCompleted();

	}

	private GameFragmentListener listener;
	private GameView gameView;
	private TextView letterSequenceView, countIndicationsView, subtitleView;
	private Game game;
	private ImageButton helpButton;
	private TextView helpTextView;
	private View headerView, footerView;
	/**
	 * True while a board is loading or finished; retry and help do nothing then.
	 */
	private boolean buttonsLocked;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment cannot run without a Game, so a missing argument fails at once.
		if (!getArguments().containsKey("game")) {
			throw new IllegalStateException("No game object in args");
		} else {
			game = getArguments().getParcelable("game");
			if (savedInstanceState != null
					&& savedInstanceState.containsKey("game")) {
				// remplacer la version du bundle par celle sauvegardée
				game = savedInstanceState.getParcelable("game");
			}
		}

		// Counts each creation of this fragment as a game played.
		HintManager.incrementGamesPlayed();
	}

	public Game getGame() {
		return game;
	}

	@Override
	public void onPause() {
		super.onPause();
		/**
		 * nous sauvegardons la progression si nous quittons l'écran mais que le
		 * niveau n'est pas terminé.
		 */
		game.getLevel().saveProgression(!game.getLevel().isResolved());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the same key so onCreate prefers this copy over the original argument.
		outState.putParcelable("game", game);
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);

		if (getActivity() == null) {
			return;
		}

		if (getActivity() instanceof GameFragmentListener) {
			this.listener = (GameFragmentListener) getActivity();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View contentView = inflater.inflate(R.layout.fragment_game,
				container, false);

		this.subtitleView = (TextView) contentView
				.findViewById(R.id.subtitle_header_tv);
		this.letterSequenceView = (TextView) contentView
				.findViewById(R.id.letter_sequence_tv);
		this.countIndicationsView = (TextView) contentView
				.findViewById(R.id.count_indications_tv);
		this.headerView = contentView.findViewById(R.id.header_fl);
		this.footerView = contentView.findViewById(R.id.footer_rl);
		this.helpButton = (ImageButton) contentView.findViewById(R.id.ib_help);
		this.helpTextView = (TextView) contentView.findViewById(R.id.tv_help);

		contentView.findViewById(R.id.help_fl).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						try {
							// show can throw IllegalStateException once state has been saved; the
							// exception is printed and the dialog skipped.
							HelpDialog
									.newInstance()
									.show(getFragmentManager(),
											"help_dialog_fragment");
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}

					}
				});

		contentView.findViewById(R.id.ib_help).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onHelpClicked();

					}
				});

		ImageView back = (ImageView) contentView.findViewById(R.id.back_ib);
		// mutate gives this view its own drawable state, so the multiply tint does not spread to
		// other users of the same icon.
		back.getDrawable()
				.mutate()
				.setColorFilter(
						getResources().getColor(R.color.game_text_color),
						PorterDuff.Mode.MULTIPLY);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().finish();
			}
		});

		contentView.findViewById(R.id.retry_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						restartLevel();
					}
				});

		gameView = (GameView) contentView.findViewById(R.id.game_v);
		// Stays locked until GameView reports through onTagsRevealed that the board is ready.
		buttonsLocked = true;
		gameView.setLevelData(game.getLevel().getGrid(), game.getLevel()
				.getWordsArray());
		// Once the solution has been used, every indication position is shown; otherwise only
		// those already used.
		if (game.getLevel().isSolutionUsed()) {
			gameView.setInitIndications(game
					.getAllAllIndexWordIndexCharacterForIndication());
		} else {
			gameView.setInitIndications(game
					.getAllIndexWordIndexCharacterForIndicationUsed());
		}
		gameView.setFindByTextView(game.getLevel().getFindBy());
		gameView.setOnGameViewCallback(this);

		updateTitle();

		updateIndicationCount();

		if (AppGate.shouldShowAds())
			AdsHelper.requestBannerAds(contentView, R.id.adView);

		return contentView;
	}

	@Override
	public void onSelectionChanged(String selection) {
		SoundManager.getInstance().playTail();
		// The fade-in runs only when the sequence first appears, not on every added letter.
		if (this.letterSequenceView.getVisibility() != View.VISIBLE) {
			AlphaAnimation anim = new AlphaAnimation(0f, 1f);
			anim.setDuration(250);
			this.letterSequenceView.setAnimation(anim);
			this.letterSequenceView.setVisibility(View.VISIBLE);
		}

		this.letterSequenceView.setText(selection);
	}

	@Override
	public void onSelectionEnded(String word) {

		SoundManager.getInstance().resetTail();

		if (this.letterSequenceView.getVisibility() != View.GONE) {
			AlphaAnimation anim = new AlphaAnimation(1f, 0f);
			anim.setDuration(250);
			this.letterSequenceView.setAnimation(anim);
			this.letterSequenceView.setVisibility(View.GONE);
		}

		// -1 means the word is not a target; input stays locked until onLevelProgress clears the
		// selection.
		int index = game.getIndexOfGoodWord(word);
		if (index != -1) {
			gameView.lockInput();
			gameView.onWordFound(game.getCoordinatesSolutionOfWord(), index);
		} else {
			// The fail sound plays only for a non-empty selection, but the shake happens on any
			// miss.
			if (word != null && !word.isEmpty())
				SoundManager.getInstance().playFailed();
			gameView.shakeWrongWord();
		}

		// A resolved level locks retry and help until the next board reveals its tags.
		if (game.isLevelResolved(getActivity())) {
			buttonsLocked = true;
		}
	}

	@Override
	public void onTagsRevealed() {
		// The callback can arrive after the fragment is detached, when resources and the activity
		// are no longer usable.
		if (!this.isAdded() || this.getActivity() == null)
			return;

		buttonsLocked = false;
		updateHelpButton();
		// In solution mode, revealing the tags moves on to the next solution word and highlights
		// it.
		if (game.getLevel().isSolutionUsed()) {
			game.nextCoordinatesSolution();
			gameView.highlightWord(game.getCoordinatesSolutionOfWord(),
					game.getIndexWordSolution());
		}

	}

	private boolean shouldShowOrderTutorial() {
		// True only while the tutorial flag is unset, the grid has length 3 and the first word has
		// not been found.
		return !AppController.appPrefs.getBoolean("display_order_tuto", false)
				&& game.getLevel().getGrid().length == 3 && !game.firstWordIsFind();
	}

	private void showTutorial() {
		if (listener != null) {
			listener.onTutorialRequested();
		}
	}

	public void clearGridSelection() {
		gameView.unlockInput();
	}

	@Override
	public void onLevelProgress(boolean wordIsFound, boolean isSolutionStep) {
		// Returns before clearGridSelection, so the grid stays locked until clearGridSelection is
		// called separately.
		if (shouldShowOrderTutorial()) {
			showTutorial();
			return;
		}

		clearGridSelection();

		// A solution step moves on to the next solution word; any other progress in solution mode
		// resets the solution index.
		if (game.getLevel().isSolutionUsed() && isSolutionStep) {
			game.nextCoordinatesSolution();
			gameView.highlightWord(game.getCoordinatesSolutionOfWord(),
					game.getIndexWordSolution());
		} else if (game.getLevel().isSolutionUsed() && !isSolutionStep) {
			game.resetIndexCoordinatesSolution();
		}
		// Completion needs a word found in this step, all words found and a listener to notify.
		if (wordIsFound && game.isAllWordFind() && listener != null) {
			listener.onLevelCompleted();
			AnimatorSet animHide = new AnimatorSet();
			// The header slides up and the footer down by their own heights, starting after 400 ms
			// and taking 250 ms; animateHeaderFooter reverses this.
			ObjectAnimator translationYHeader = ObjectAnimator.ofFloat(headerView, "translationY",
					new float[] { 0.0F, -headerView.getHeight() });

			ObjectAnimator translationYFooter = ObjectAnimator.ofFloat(footerView, "translationY",
					new float[] { 0.0F, footerView.getHeight() });

			animHide.playTogether(translationYHeader, translationYFooter);
			animHide.setDuration(250L);
			animHide.setStartDelay(400L);
			animHide.start();

			gameView.fadeOutFoundBy();
			gameView.hideTags();
		}
	}

	public void updateTitle() {
		// Level numbers are zero-based, so level index 4 in a pack of 20 shows as "Name - 5/20".
		subtitleView.setText(String.format("%s - %d/%d", game.getPack().getName(),
				game.getNumLevel() + 1, game.getPack().getCountLevelInPack()));
	}

	/**
	 * Slides the header and footer back from off-screen, waiting 800 ms after a resolved level and
	 * 400 ms otherwise.
	 */
	public void animateHeaderFooter(boolean levelResolved) {
		AnimatorSet animShow = new AnimatorSet();
		ObjectAnimator translationYHeader = ObjectAnimator.ofFloat(headerView,
				"translationY", new float[] { -headerView.getHeight(), 0.0F });
		ObjectAnimator translationYFooter = ObjectAnimator.ofFloat(footerView,
				"translationY", new float[] { footerView.getHeight(), 0.0F });

		animShow.playTogether(translationYHeader, translationYFooter);
		animShow.setDuration(250L);
		if (levelResolved)
			animShow.setStartDelay(800L);
		else
			animShow.setStartDelay(400L);
		animShow.start();
	}

	public void highlightTags(int color) {

		if (gameView != null)
			gameView.animateTagsColor(color);
	}

	public void stopHighlights() {
		if (gameView != null)
			gameView.refreshTags();
	}

	public void updateHelpButton() {
		// Switches to solution mode only when the solution can be shown; the text check avoids
		// redoing the swap on each call, and the grey background marks a solution already used.
		if (game.canDisplaySolution()) {
			if (!helpTextView.getText().toString()
					.equalsIgnoreCase(getString(R.string.game_btn_solution))) {
				helpTextView.setText(getString(R.string.game_btn_solution));
				countIndicationsView.setText("");
				countIndicationsView.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_solution, 0, 0, 0);

			}
			if (game.getLevel().isSolutionUsed()) {
				helpButton.setBackgroundResource(R.drawable.nine_fond_btn_solution_gris);
			} else {
				helpButton.setBackgroundResource(R.drawable.nine_fond_btn_solution);
			}
		}
	}

	public void restartLevel() {
		// This only acts while buttonsLocked is false, which onTagsRevealed sets.
		if (!buttonsLocked) {
			game.reset();

			if (game.getLevel().isSolutionUsed()) {
				gameView.setInitIndications(game
						.getAllAllIndexWordIndexCharacterForIndication());
			} else {
				gameView.setInitIndications(game
						.getAllIndexWordIndexCharacterForIndicationUsed());
			}

			buttonsLocked = true;
			gameView.resetBoard();
		}
	}

	/**
	 * In solution mode the host is asked for the solution once; otherwise one hint is used if any
	 * remain, or the host is told they ran out.
	 */
	public void onHelpClicked() {
		if (!buttonsLocked) {
			if (game.canDisplaySolution()) {
				if (!game.getLevel().isSolutionUsed()) {
					requestSolution();
				}
			} else {
				if (HintManager.hasIndication()) {
					// A null result means no hint was applied; otherwise element 0 picks the tag
					// to pulse.
					int[] indication = game.useIndication();
					if (indication != null) {
						gameView.pulseTag(indication[0]);
						EventTracker.trackLevelFailure(getActivity(), game
								.getPack().getPosition(), game.getLevel()
								.getPosition());
					}
					// updateIndicationCount always resets the button to hint mode, so
					// updateHelpButton must run after it to bring solution mode back when it
					// applies.
					updateIndicationCount();
					updateHelpButton();
				} else if (listener != null) {
					listener.onOutOfIndications();
				}
			}
		}
	}

	/**
	 * Returns false when game.nextLevel finds no further level; otherwise loads the next board
	 * locked and counts a new game.
	 */
	public boolean advanceToNextLevel() {
		if (game.nextLevel()) {
			HintManager.incrementGamesPlayed();
			gameView.setInitIndications(game
					.getAllIndexWordIndexCharacterForIndicationUsed());
			buttonsLocked = true;
			gameView.reloadLevel(game.getLevel().getGrid(), game.getLevel()
					.getWordsArray());
			gameView.setFindByTextView(game.getLevel().getFindBy());
			updateTitle();

			String uniqueLevelId = game.getPack().getPosition()
					+ "_"
					+ game.getLevel().getPosition();

			String packName = String.valueOf(game.getPack().getPosition());

			return true;
		}
		return false;

	}

	public void updateIndicationCount() {
		try {
			// Always restores hint mode: count text, yellow background, hint label and icon. Any
			// exception during the update is printed and ignored.
			int indications = HintManager.getIndications();
			countIndicationsView.setText(String.valueOf(indications));
			helpButton.setBackgroundResource(R.drawable.bg_btn_yellow);
			helpTextView.setText(getString(R.string.game_btn_indication));
			countIndicationsView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_helps, 0, 0, 0);
			// With zero hints the label, count and icon take the disabled color.
			tintHelpViews(indications > 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void tintHelpViews(boolean enable) {
		int color = enable ? getResources().getColor(R.color.text_on_color)
				: getResources().getColor(R.color.no_indications);

		helpTextView.setTextColor(color);
		countIndicationsView.setTextColor(color);

		// getCompoundDrawables returns the left, top, right and bottom drawables; empty slots are
		// null and skipped.
		for (int i = 0; i < 4; i++) {
			Drawable d = countIndicationsView.getCompoundDrawables()[i];
			if (d != null)
				d.setColorFilter(new PorterDuffColorFilter(color,
						PorterDuff.Mode.SRC_IN));
		}
	}

	private void requestSolution() {
		if (listener != null)
			listener.onSolutionRequested();
	}

	/**
	 * Unlike restartLevel, this resets even while locked and always shows every indication
	 * position.
	 */
	public void resetLevelState() {
		game.reset();
		gameView.setInitIndications(game
				.getAllAllIndexWordIndexCharacterForIndication());
		buttonsLocked = true;
		gameView.resetBoard();
	}

}
