package word.search.lexicon.sanity.fund.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.log.AppLog;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.util.Property;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import word.search.lexicon.sanity.fund.AppController;
import word.search.lexicon.sanity.fund.R;
import word.search.lexicon.sanity.fund.challenge.ChallengeManager;
import word.search.lexicon.sanity.fund.challenge.SoundManager;

/**
 * Cette classe représente la vue du jeu.
 */
public class GameView extends FrameLayout {
	private static double referenceWidth = 800.0;

	private static double referenceSpacing = 15.0;

	/** Le nombre de cellules par côté de la grille */
	private int gridDimension;

	/** Le fond des cellules mises en évidence par une indication */
	private int highlightBackground;

	/** La taille en pixels de la grille du jeu */
	private int gridSize;

	/** La marge supérieure de la grille du jeu */
	private int gridTopMargin;

	/** La hauteur en pixels d'une cellule */
	private int tileHeight;

	/** La largeur en pixels d'une cellule */
	private int tileWidth;

	/** La longueur en pixels d'une cellule */
	private int tileSize;

	/** Toutes les coordonnées dans le sens horizontal (abcisse) des cellules */
	private int[][] tileXPositions;

	/** Toutes les coordonnées dans le sens vertical (ordonnée) des cellules */
	private int[][] tileYPositions;

	/** Les coordonnées (x, y) vers lesquelles les lettres d'un mot trouvé se déplacent */
	private float[] touchPosition;

	/** Le fond par défaut des cellules */
	private int tileNormalBackground;

	/** Les illustrations des cellules pour indiquer une erreur */
	private int tileWrongBackground;

	/** Réprésente les mots trouvés */
	private List<View[]> foundWords;

	/** Le nombre de mots trouvés */
	private int foundWordCount;

	/** Indique si la saisie est verrouillée */
	private boolean inputLocked;

	/** Toutes les cellules de la grille */
	private TextViewQuestrialRegular[][] tiles;

	/** La vue affichant le texte « trouvé par » */
	private TextView foundByView;

	/** La valeur affichée dans le texte « trouvé par » */
	private float foundByValue;

	/** Les étiquettes des mots à trouver */
	private List<TagView> tagViews;

	/** Les cellules mises en évidence par une indication */
	private ArrayList<TextViewQuestrialRegular> highlightedTiles;

	/** Les conseils du jeu */
	private List<int[]> initIndications;

	/** La liste des lettres dans l'ordre dans lequel elles ont été sélectionnées */
	private List<Point> selectedPoints;

	/** Toutes les lettres de segmentées de la grille */
	private String[][] levelLettersOrder;

	/** Tous les mots du puzzle */
	private String[] levelWords;

	/** Le fond d'une cellule sélectionnée */
	private int tileSelectedBackground;

	/** La devinette traitée */
	private StringBuffer currentWord;

	/** L'animation d'apparition des cellules */
	private AnimatorSet entryAnimator;

	/** Animation de l'appartition du texte */
	private AnimatorSet tagAnimator;

	/** Indique si la vue est en mode niveau (mots à trouver) plutôt qu'en mode défi */
	private boolean useLevelWords;

	/** Le gestionnaire d'évènements du niveau */
	private GameViewCallback gameViewCallback;

	/** La fonction à exécuter quand l'animation est terminée */
	private Function0<Unit> onWordAnimationEnd;

	/** La hauteur de la vue */
	private int viewHeight;

	/** La largeur de la vue */
	private int viewWidth;

	/**
	 * Le getter de la marge supérieure de la grille
	 * @return valeur entière représentant la marge supérueure de la grille
	 */
	public int getGridTopMargin()
	{
		return gridTopMargin;
	}

	/**
	 * Le getter de la taille de la grille
	 * @return valeur entière représentant la taille de la grille
	 */
	public int getGridSize()
	{
		return gridSize;
	}

	/**
	 * Constructeur et initialisateur de la vue du jeu
	 * Avec l'context de l'application
	 * @param context Contexte de l'application actuelle
	 */
	public GameView(Context context)
	{
		super(context);
		initViews();
	}

	/**
	 * Constructeur et initialisateur de la vue du jeu
	 * Avec l'context et la liste d'attribut de l'application
	 * @param context Contexte de l'application actuelle
	 * @param attributeSet liste d'attribut de la vue
	 */
	public GameView(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
		initViews();
	}

	/**
	 * Constructeur et initialisateur de la vue du jeu
	 * Avec l'context,la liste d'attribut de l'application et the style par default
	 * @param context Contexte de l'application actuelle
	 * @param attributeSet liste d'attribut de la vue
	 * @param defStyle le style par default
	 */
	public GameView(Context context, AttributeSet attributeSet, int defStyle)
	{
		super(context, attributeSet, defStyle);
		initViews();
	}

	/**
	 * Initialiser toutes les listes existantes dans la vue du jeu
	 */
	private void initViews()
	{
		selectedPoints = new ArrayList<Point>();
		highlightedTiles = new ArrayList<TextViewQuestrialRegular>();
		currentWord = new StringBuffer();
	}

	/**
	 * Le setteur des données du jeu
	 * @param characters la grille de caractères
	 */
	public void setGameData(char[][] characters)
	{
		useLevelWords = false;
		if (characters == null || characters.length <= 0)
			throw new IllegalArgumentException("La grille est nulle ou vide. Impossible d'initialiser la GameView.");

		// Assumes a square grid: the size comes from the row count and letters are upper-cased.
		levelLettersOrder = new String[characters.length][characters.length];
		for (int i = 0; i < characters.length; i++)
			for (int j = 0; j < characters[0].length; j++)
				levelLettersOrder[i][j] = String.valueOf(Character.toUpperCase(characters[i][j]));
		gridDimension = levelLettersOrder.length;
	}

	/**
	 * Le setteur des données du Niveau
	 * @param letters lettres des mots segmentées
	 * @param words les mots du puzzle
	 */
	public void setLevelData(String[][] letters, String[] words)
	{
		useLevelWords = true;
		levelLettersOrder = letters;
		levelWords = words;
		gridDimension = levelLettersOrder.length;

		// Pre-filled with nulls so each word index can be set directly with set.
		foundWords = Collections.synchronizedList(new ArrayList<View[]>(levelWords.length));
		for (int i = 0; i < levelWords.length; i++)
			foundWords.add(null);
	}

	/**
	 * Le setteur de tous les hints
	 * @param indications liste de tous les hints
	 */
	public void setInitIndications(List<int[]> indications)
	{
		// Empties the previous list object, which also empties it for any other holder of that
		// list.
		if (initIndications != null)
			initIndications.clear();
		initIndications = indications;
	}

	/**
	 * Le seteur des évènements du jeu
	 * @param gameViewCallback les évènements du jeu
	 */
	public void setOnGameViewCallback(GameViewCallback gameViewCallback)
	{
		this.gameViewCallback = gameViewCallback;
	}

	/**
	 * Recharger le niveau
	 * @param letters lettres des mots segmentées
	 * @param words liste de tous les mot du puzzle
	 */
	public void reloadLevel(String[][] letters, String[] words)
	{
		// Running animations are cancelled and views removed before new data is laid out.
		cancelAnimations();
		removeAllViews();
		setLevelData(letters, words);
		layoutGame(true);
	}

	/**
	 * Verouillage du champ de saisie
	 */
	public void lockInput()
	{
		inputLocked = true;
	}

	/**
	 * Dévérouillage du champ de saisie
	 */
	public void unlockInput()
	{
		inputLocked = false;
	}

	/**
	 * Mettre en place le jeu
	 * @param animate lancer l'animation d'entrée immédiatement
	 */
	public void layoutGame(boolean animate)
	{
		if (foundByView != null)
			removeView(foundByView);
		foundByView = new TextViewRobotoSlabRegular(getContext());
		foundByView.setTextColor(getResources().getColor(R.color.game_bg));
		foundByView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_13));
		foundByView.setText(getResources().getString(R.string.game_lbl_foundby_string_format, String.format("%.2f", foundByValue)));
		// The label is shown only for a non-zero value.
		foundByView.setVisibility(foundByValue != 0 ? View.VISIBLE : View.INVISIBLE);

		Rect bounds = new Rect();
		// Bounds are taken from the text formatted with 0, so the reserved height does not depend
		// on the shown value.
		foundByView.getPaint().getTextBounds(getResources().getString(R.string.game_lbl_foundby_string_format, 0), 0, getResources().getString(R.string.game_lbl_foundby_string_format, 0).length(), bounds);

		float smallMargin = (getResources().getDimension(R.dimen.spacing_1));
		int spacing = Math.round(getResources().getDimension(R.dimen.spacing_1));
		float spaceVerti = getResources().getDimension(R.dimen.spacing_7);

		// Height left after header, footer button and spacing. 75% goes to the grid band and the
		// rest (see tagBandHeight) to the tags. For example, 1200 px leaves a 900 px grid band.
		float availableHeight = (viewHeight - getResources().getDimension(R.dimen.header_height_game) - getResources().getDimension(R.dimen.game_height_footer_btn) - getResources().getDimension(R.dimen.spacing_10));
		float gridBandHeight = Math.round(availableHeight * 0.75f - getResources().getDimension(R.dimen.spacing_3));

		int totalHeight = Math.round(gridBandHeight - getResources().getDimension(R.dimen.spacing_4) * 2 - bounds.height() - 0 - spaceVerti);
		int totalWidth = Math.round(viewWidth - getResources().getDimension(R.dimen.spacing_20) * 2);

		// The grid is square, using the smaller of the available height and width.
		if (totalHeight > totalWidth)
			gridSize = totalWidth;
		else
			gridSize = totalHeight;

		// Integer division. It centres the grid vertically within its band, below the header.
		gridTopMargin = Math.round((((totalHeight - gridSize) / 2) + getResources().getDimension(R.dimen.header_height_game)));
		int gridMarginX = Math.round((viewWidth - gridSize) / 2);

		int padTileSpace = 0;
		// Grids of up to 4 cells per side use the small-grid drawables and the larger gap.
		if (gridDimension <= 4)
		{
			tileNormalBackground = R.drawable.nine_fond_case_2x2;
			tileWrongBackground = R.drawable.nine_fond_case_2x2_rouge;
			padTileSpace = Math.round(getResources().getDimension(R.dimen.spacing_2));
		}
		else
		{
			tileNormalBackground = R.drawable.nine_fond_case_7x7;
			tileWrongBackground = R.drawable.nine_fond_case_7x7_rouge;
			padTileSpace = Math.round(getResources().getDimension(R.dimen.spacing_1));
		}

		if (useLevelWords)
			if (gridDimension <= 4)
			{
				tileSelectedBackground = R.drawable.nine_fond_case_2x2_over;
			}
			else
			{
				tileSelectedBackground = R.drawable.nine_fond_case_7x7_over;
			}
		else if (gridDimension <= 4)
		{
			// A drawable named with this prefix and the challenge id must exist for every
			// challenge. getIdentifier returns 0 when none is found.
			tileSelectedBackground = getResources().getIdentifier("nine_fond_case_challenge_2x2_" + ChallengeManager.Companion.getInstance().getChallenge().getId(), "drawable", getContext().getPackageName());
		}
		else
		{
			tileSelectedBackground = getResources().getIdentifier("nine_fond_case_challenge_7x7_" + ChallengeManager.Companion.getInstance().getChallenge().getId(), "drawable", getContext().getPackageName());
		}

		// Integer division of what remains after the gaps. For example, a 700 px grid with 7 cells
		// and a 3 px pad gives (700 - 18) / 7 = 97 px.
		tileSize = Math.round((((gridSize - ((gridDimension - 1) * padTileSpace)) / gridDimension)));
		// Tile views are larger than the pitch (tileSize + padTileSpace), so neighbours overlap.
		// Hit testing uses tileSize instead.
		tileWidth = Math.round(tileSize + spacing + smallMargin);
		tileHeight = Math.round(tileSize + 0 + spaceVerti);

		tileXPositions = new int[gridDimension][gridDimension];
		tileYPositions = new int[gridDimension][gridDimension];

		for (int row = 0; row < gridDimension; row++)
			for (int column = 0; column < gridDimension; column++)
			{
				// Positions are indexed [row][column]. X is shifted left by spacing to offset the
				// wider view.
				tileXPositions[row][column] = gridMarginX - spacing + (tileSize + padTileSpace) * column;
				tileYPositions[row][column] = (gridTopMargin + (tileSize + padTileSpace) * row);
			}

		createTiles();
		float tagBandPadding = getResources().getDimension(R.dimen.spacing_9);
		float tagBandMargin = getResources().getDimension(R.dimen.spacing_14);
		float tagBandHeight = Math.round(((viewHeight - getResources().getDimension(R.dimen.header_height_game) - getResources().getDimension(R.dimen.game_height_footer_btn) - getResources().getDimension(R.dimen.spacing_10)) * 0.25f
				+ getResources().getDimension(R.dimen.spacing_3)));
		tagBandHeight -= (tagBandPadding * 7);
		float tagBandWidth = viewWidth - tagBandMargin * 2;
		float scale = 0.0f;

		if (useLevelWords)
		{
			if (tagViews == null)
				tagViews = new ArrayList<TagView>(levelWords.length);
			else
			{
				// A new layout of the same level replaces the tags laid out before.
				for (TagView tagView : tagViews)
					removeView(tagView);
				tagViews.clear();
			}

			int totalLeng = 0;
			for (String element : levelWords)
				totalLeng += element.length();

			// Target line length is 1.3 times a third of all letters, truncated. For example, 30
			// letters give 10, then 13. This aims at about three lines of tags.
			float targetLength = ((float) totalLeng) / (float) 3;
			targetLength = targetLength + 0.3f * targetLength;
			int lineLengthTarget = (int) targetLength;

			List<Integer> wordLineCount = new ArrayList<Integer>();
			// One or two words always share a single line.
			if (levelWords.length <= 2)
			{
				wordLineCount.add(levelWords.length);
			} else
			{
				totalLeng = 0;
				int wordCount = 0;
				for (int i = 0; i < levelWords.length; i++)
				{
					// A line closes only before adding the next word, once it has reached the
					// target, so the word that crosses the target stays on it. The last word never
					// opens a new line.
					if (totalLeng >= lineLengthTarget && i != levelWords.length - 1)
					{
						wordLineCount.add(wordCount);
						totalLeng = 0;
						wordCount = 0;
					}

					totalLeng += levelWords[i].length();
					wordCount++;

					if (i == levelWords.length - 1)
					{
						wordLineCount.add(wordCount);
					}
				}
			}
			float tagGap = getResources().getDimension(R.dimen.spacing_10);
			ArrayList<Float> widths = new ArrayList<Float>(wordLineCount.size());

			int counter = 0;
			for (int i = 0; i < wordLineCount.size(); i++)
			{
				float widthCumul = 0f;

				for (int j = 0; j < wordLineCount.get(i); j++,
						counter++)
				{
					//creer un objet de text
					TagView tagView = new TagView(getContext());
					int minWidth = tagView.setTagAtStart(levelWords[counter], false, counter + 1);
					FrameLayout.LayoutParams tagParams = (FrameLayout.LayoutParams) tagView.getLayoutParams();

					if (tagParams == null)
					{
						tagParams = new FrameLayout.LayoutParams(minWidth, (int) (getResources().getDimension(R.dimen.tag_height_word) + 0.5f));
					} else
					{
						tagParams.height = (int) (getResources().getDimension(R.dimen.tag_height_word) + 0.5f);
						tagParams.width = minWidth;
					}

					tagView.setLayoutParams(tagParams);
					tagViews.add(tagView);

					// Measured with unspecified size (spec 0) to get the tag's natural width.
					tagView.measure(0, 0);
					widthCumul += (tagView.getMeasuredWidth());

					if (j != wordLineCount.get(i) - 1)
					{
						widthCumul += tagGap;
					}
				}

				widths.add(widthCumul);
				if (widthCumul > tagBandWidth)
				{
					// A scale of 0 means "not yet limited". The smallest ratio wins so the widest
					// line fits tagBandWidth. For example, a 1200 px line in 900 px gives 0.75.
					if (scale == 0 || scale > tagBandWidth / widthCumul)
					{
						scale = tagBandWidth / widthCumul;
					}
				}
			}

			// Height of all tag lines plus the unscaled gaps between them.
			float tagLinesHeight = (getResources().getDimension(R.dimen.tag_height_word) * wordLineCount.size()) + ((wordLineCount.size() - 1) * tagGap);
			// The height limit applies too, and the result is capped at 1, so tags are only ever
			// shrunk.
			if (scale == 0 || scale > tagBandHeight / tagLinesHeight)
			{
				scale = tagBandHeight / tagLinesHeight;
			}
			if (scale == 0 || scale > 1)
			{
				scale = 1;
			}

			float heightCumul = 0f;
			float scaledTagHeight = (getResources().getDimension(R.dimen.tag_height_word) * scale);
			counter = 0;

			for (int i = 0; i < wordLineCount.size(); i++)
			{
				float lineWidth = widths.get(i);
				float widthCumul = 0f;

				for (int j = 0; j < wordLineCount.get(i); j++,
						counter++)
				{

					// The tag band starts below the grid band (header + gridBandHeight), is
					// centred in tagBandHeight and is offset by tagBandPadding. Line gaps are scaled
					// like the tags.
					float y = getResources().getDimension(R.dimen.header_height_game) + gridBandHeight + ((tagBandHeight - (tagLinesHeight * scale)) / 2) + tagBandPadding + heightCumul + ((i * tagGap) * (scale));

					ViewHelper.setPivotX(tagViews.get(counter), (tagViews.get(counter).getMeasuredWidth()) / 2f);
					ViewHelper.setPivotY(tagViews.get(counter), (tagViews.get(counter).getMeasuredHeight()) / 2f);

					ViewHelper.setScaleX(tagViews.get(counter), scale);
					ViewHelper.setScaleY(tagViews.get(counter), scale);

					// The subtracted term is half the width lost to scaling, so scaled tags sit
					// next to each other with scaled gaps.
					ViewHelper.setTranslationX(tagViews.get(counter), ((tagBandWidth - (lineWidth * scale)) / 2) + tagBandMargin + widthCumul + ((j * tagGap) * (scale)) - (((tagViews.get(counter).getMeasuredWidth()
							- (tagViews.get(counter).getMeasuredWidth() * scale))) / 2));
					ViewHelper.setTranslationY(tagViews.get(counter), y - (((tagViews.get(counter).getMeasuredHeight() - (tagViews.get(counter).getMeasuredHeight() * scale)))) / 2);

					widthCumul += (tagViews.get(counter).getMeasuredWidth()) * scale;
				}
				heightCumul += scaledTagHeight;
			}

			addTagViews();
		}

		// With animate the entrance starts at once. Otherwise it is posted to the main looper,
		// after the current layout pass, and delayed by 500 ms unless animations are disabled.
		if (animate)
			startEntrance();
		else if (AppController.isAnimationDisabled())
		{
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run()
				{
					startEntrance();
				}
			});
		} else
		{
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run()
				{
					startEntrance();
				}
			}, 500);
		}

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		// Places the label just below the grid, using the same vertical centring as gridTopMargin.
		lp.topMargin = Math.round((((totalHeight - gridSize) / 2 + gridSize + 0 + spaceVerti + getResources().getDimension(R.dimen.header_height_game))));
		foundByView.setLayoutParams(lp);

		addView(foundByView);
	}

	/**
	 * Créer des tuiles cliquables pour segmenter les lettres des mots
	 */
	private void createTiles()
	{
		// Tiles of the previous grid are removed first, so a rebuild never leaves stale views.
		if (tiles != null)
			for (int i = 0; i < tiles.length; i++)
				for (int j = 0; j < tiles[i].length; j++)
				{
					if (tiles[i][j] != null)
						removeView(tiles[i][j]);
				}

		tiles = new TextViewQuestrialRegular[gridDimension][gridDimension];

		/* Créer toutes les cellules dans la grille */
		for (int row = 0; row < gridDimension; row++)
			for (int column = 0; column < gridDimension; column++)
			{
				TextViewQuestrialRegular textTile = new TextViewQuestrialRegular(getContext());
				textTile.setBackgroundResource(tileNormalBackground);
				textTile.setLayoutParams(new LayoutParams(tileWidth, tileHeight));
				textTile.setText(levelLettersOrder[row][column]);
				textTile.setTextSize(TypedValue.COMPLEX_UNIT_PX, tileSize * 0.5f);
				textTile.setTextColor(getResources().getColor(R.color.text_on_white));
				textTile.setGravity(Gravity.CENTER);
				// Tiles start hidden and are revealed by animateTilesIn.
				textTile.setVisibility(View.GONE);
				/* Positionner la cellule dans la grille */
				ViewHelper.setTranslationY(textTile, tileYPositions[row][column]);
				ViewHelper.setTranslationX(textTile, tileXPositions[row][column]);
				addView(textTile);

				tiles[row][column] = textTile;
			}
	}

	/**
	 * Les animations des tuiles
	 */
	private void animateTilesIn()
	{
		/* Définir la durée de l'animation en entrée d'une cellule */
		int duration = 250;
		if (AppController.isAnimationDisabled())
		{
			for (int i = 0; i < gridDimension; i++)
				for (int j = 0; j < gridDimension; j++)
					if (tiles[i][j] != null && tiles[i][j].getVisibility() != View.VISIBLE)
						tiles[i][j].setVisibility(View.VISIBLE);

			if (useLevelWords)
				showTags();
		} else
		{
			/* Créer une liste d'animations */
			List<Animator> animators = new ArrayList<Animator>();
			/* Mise à jour de chaque case */
			List<View> viewToAnimate = new ArrayList<View>(gridDimension * gridDimension);
			for (int i = 0; i < gridDimension; i++)
			{
				for (int j = 0; j < gridDimension; j++)
				{
					// Only tiles not yet visible are reset and animated. The order is shuffled so
					// they appear at random.
					if (tiles[i][j] != null && tiles[i][j].getVisibility() != View.VISIBLE)
					{
						ViewHelper.setScaleY(tiles[i][j], 0);
						ViewHelper.setScaleX(tiles[i][j], 0);
						tiles[i][j].setVisibility(View.VISIBLE);
						viewToAnimate.add(tiles[i][j]);
					}
				}
			}

			Collections.shuffle(viewToAnimate);

			int cumulDelay = 0;
			for (View view : viewToAnimate)
			{
				/* Effet de scaling pour l'aparition des cellules */
				ObjectAnimator animatorTemp = ObjectAnimator.ofFloat(view, "scaleX", 0f, 1f);
				animatorTemp.setStartDelay(cumulDelay);
				animatorTemp.setDuration(duration);
				animators.add(animatorTemp);
				animatorTemp = ObjectAnimator.ofFloat(view, "scaleY", 0f, 1f);
				animatorTemp.setStartDelay(cumulDelay);
				animatorTemp.setDuration(duration);
				animators.add(animatorTemp);
				// The delay step spreads the starts over one duration. For a 7x7 grid, 250 / 48
				// rounds to 5 ms, so the last of the 49 tiles starts at 240 ms. For a 1x1 grid the
				// divisor is 0 and the float result is infinite, but it is added only after the
				// single tile.
				cumulDelay += Math.round((float) duration / (gridDimension * gridDimension - 1));
			}
			/* Permet d'ajouter toutes les animations dans la liste */
			entryAnimator = new AnimatorSet();
			entryAnimator.playTogether(animators);
			entryAnimator.setInterpolator(new OvershootInterpolator(1.5f));
			entryAnimator.addListener(new AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation)
				{
				}

				@Override
				public void onAnimationEnd(Animator animation)
				{
					if (useLevelWords)
						showTags();
				}

				@Override
				public void onAnimationCancel(Animator animation)
				{
				}

				@Override
				public void onAnimationRepeat(Animator animation)
				{
				}
			});
			/* Lancement de l'animation */
			entryAnimator.start();
		}
	}

	/**
	 * Le getter du fond numéroté d'une cellule
	 * @param colorIndice indice traité pour identifier la couleur a selectionner
	 * @return le numero de couleur a utiliser sur les tuiles afin d'identifier l'emplacement des mots trouvés
	 */
	private int getTileBackground(int colorIndice)
	{
		int tileNumberResource;
		// Colour indices 0 to 8 map to numbered backgrounds. Any other value, such as -1, gives
		// the plain one. The small set is used up to 4 cells per side, as for the grid.
		switch (colorIndice)
		{
		case 0:
			tileNumberResource = gridDimension <= 4 ? R.drawable.nine_fond_case_2x2_1 : R.drawable.nine_fond_case_7x7_1;
			break;
		case 1:
			tileNumberResource = gridDimension <= 4 ? R.drawable.nine_fond_case_2x2_2 : R.drawable.nine_fond_case_7x7_2;
			break;
		case 2:
			tileNumberResource = gridDimension <= 4 ? R.drawable.nine_fond_case_2x2_3 : R.drawable.nine_fond_case_7x7_3;
			break;
		case 3:
			tileNumberResource = gridDimension <= 4 ? R.drawable.nine_fond_case_2x2_4 : R.drawable.nine_fond_case_7x7_4;
			break;
		case 4:
			tileNumberResource = gridDimension <= 4 ? R.drawable.nine_fond_case_2x2_5 : R.drawable.nine_fond_case_7x7_5;
			break;
		case 5:
			tileNumberResource = gridDimension <= 4 ? R.drawable.nine_fond_case_2x2_6 : R.drawable.nine_fond_case_7x7_6;
			break;
		case 6:
			tileNumberResource = gridDimension <= 4 ? R.drawable.nine_fond_case_2x2_7 : R.drawable.nine_fond_case_7x7_7;
			break;
		case 7:
			tileNumberResource = gridDimension <= 4 ? R.drawable.nine_fond_case_2x2_8 : R.drawable.nine_fond_case_7x7_8;
			break;
		case 8:
			tileNumberResource = gridDimension <= 4 ? R.drawable.nine_fond_case_2x2_9 : R.drawable.nine_fond_case_7x7_9;
			break;
		default:
			tileNumberResource = gridDimension <= 4 ? R.drawable.nine_fond_case_2x2 : R.drawable.nine_fond_case_7x7;
			break;
		}

		return tileNumberResource;
	}

	/**
	 * Permet de colorier les mots trouvés
	 * @param characters les coordonnées (colonne, ligne) des lettres du mot
	 * @param colorIndice l'indice utilisé pour identifier la couleur à utiliser afin d'indiquer les mot trouvés par le joueur
	 */
	public void highlightWord(int[][] characters, final int colorIndice)
	{
		if (characters == null)
			return;

		List<Animator> animatorList = new ArrayList<Animator>();
		/* Réinitialisation des cellules mises en évidence */
		highlightedTiles.clear();
		/* Couleur du mot trouvé */
		highlightBackground = getTileBackground(colorIndice);
		for (int t = 0; t < characters.length; t++)
		{
			// Characters are (column, row), so the row index comes second.
			final TextViewQuestrialRegular tile = tiles[characters[t][1]][characters[t][0]];
			highlightedTiles.add(tiles[characters[t][1]][characters[t][0]]);
			ValueAnimator animatorTemp = ObjectAnimator.ofFloat(tiles[characters[t][1]][characters[t][0]], "scaleX", 1f, 1.1f);
			animatorTemp.addListener(new AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation)
				{
					tile.setTextColor(Color.WHITE);
					tile.setBackgroundResource(highlightBackground);
				}

				@Override
				public void onAnimationEnd(Animator animation)
				{
				}

				@Override
				public void onAnimationCancel(Animator animation)
				{
				}

				@Override
				public void onAnimationRepeat(Animator animation)
				{
				}
			});
			animatorTemp.setDuration(250);
			// Letters pulse one after another, 250 ms apart. The cycle interpolator grows each to
			// 1.1 and back. Input is locked for the whole sequence.
			animatorTemp.setStartDelay(t * 250);
			animatorList.add(animatorTemp);
			animatorTemp = ObjectAnimator.ofFloat(tiles[characters[t][1]][characters[t][0]], "scaleY", (float) 1, (float) 1.1);
			animatorTemp.setDuration(250);
			animatorTemp.setStartDelay(t * 250);
			animatorList.add(animatorTemp);
		}

		AnimatorSet set = new AnimatorSet();
		set.playTogether(animatorList);
		set.setInterpolator(new CycleInterpolator(1));
		set.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation)
			{
				lockInput();
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				unlockInput();
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{
			}
		});

		set.start();
	}

	/**
	 * Ajouter les étiquettes à la vue, masquées
	 */
	private void addTagViews()
	{
		for (TagView tagView : tagViews)
		{
			tagView.setVisibility(View.GONE);
			addView(tagView);
		}
	}

	/**
	 * Permet d'afficher les étiquettes
	 */
	private void showTags()
	{
		if (AppController.isAnimationDisabled())
		{
			for (TagView tagView : tagViews)
			{
				if (tagView.getVisibility() != View.VISIBLE)
					tagView.setVisibility(View.VISIBLE);
			}

			onAllTagsShown();
		} else
		{
			List<Animator> tagsAnimators = new ArrayList<Animator>();
			for (TagView view : tagViews)
			{
				if (view.getVisibility() != View.VISIBLE)
				{
					view.setVisibility(View.VISIBLE);
					ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
					tagsAnimators.add(fadeIn);
				}
			}

			tagAnimator = new AnimatorSet();
			tagAnimator.playTogether(tagsAnimators);
			tagAnimator.setDuration(350);
			tagAnimator.addListener(new AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation)
				{
				}

				@Override
				public void onAnimationEnd(Animator animation)
				{
					onAllTagsShown();
				}

				@Override
				public void onAnimationCancel(Animator animation)
				{

				}

				@Override
				public void onAnimationRepeat(Animator animation)
				{

				}
			});

			tagAnimator.start();
		}
	}

	/**
	 * Définir l'animation d'entrée
	 */
	private void startEntrance()
	{
		foundWordCount = 0;

		animateTilesIn();
	}

	/**
	 * Permet de cacher toutes les étiquettes
	 */
	public void hideTags()
	{
		List<Animator> animatorList = new ArrayList<Animator>();
		// The end value is always viewHeight: current + (viewHeight - current).
		for (TagView tagView : tagViews)
			animatorList.add(ObjectAnimator.ofFloat(tagView, "translationY", ViewHelper.getTranslationY(tagView), ViewHelper.getTranslationY(tagView) + (viewHeight - ViewHelper.getTranslationY(tagView))));

		AnimatorSet set = new AnimatorSet();
		set.playTogether(animatorList);
		set.setDuration(350);
		set.setStartDelay(400);
		set.start();
	}

	/**
	 * Tous les étiquettes sont affichés
	 */
	private void onAllTagsShown()
	{
		if (initIndications != null)
		{
			// Counts are reset first so a repeated reveal does not add hints twice. The first
			// entry of each indication is a word index.
			for (TagView tagView : tagViews)
				tagView.resetHintCount();
			for (int i = 0; i < initIndications.size(); i++)
			{
				int wordIndex = initIndications.get(i)[0];
				tagViews.get(wordIndex).incrementHintCount();
			}
			for (TagView tagView : tagViews)
				tagView.updateHintText();
		}

		if (gameViewCallback != null)
			gameViewCallback.onTagsRevealed();
	}

	/**
	 * Le setteur de la valeur affichée dans le texte « trouvé par »
	 * @param total la valeur à afficher
	 */
	public void setFindByTextView(float total)
	{
		foundByValue = total;

		if (foundByView != null)
		{
			foundByView.setText(getResources().getString(R.string.game_lbl_foundby_string_format, String.format("%.2f", foundByValue)));
			foundByView.setVisibility(foundByValue == 0 ? View.INVISIBLE : View.VISIBLE);
		}
	}

	/**
	 * Faire disparaître le texte « trouvé par »
	 */
	public void fadeOutFoundBy()
	{
		ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(foundByView, "alpha", 1f, 0f);
		alphaAnimator.setDuration(250);
		alphaAnimator.setStartDelay(400);
		alphaAnimator.start();
	}

	/**
	 * Une animation si un mot est trouvé
	 * @param lettersIndices les positions attendues des lettres du mot
	 * @param colorIndex le code de la couleur
	 */
	public void onWordFound(int[][] lettersIndices, int colorIndex)
	{
		animateFoundWord(lettersIndices, colorIndex);
	}

	/**
	 * Une animation si une erreur est detecté
	 */
	public void shakeWrongWord()
	{
		animateWrongTiles();
	}

	/**
	 * Réinitialiser le niveau
	 */
	public void resetBoard()
	{
		// Rebuilds the tiles from levelLettersOrder, clears the found flags and re-adds the tags
		// hidden before the entrance restarts.
		cancelAnimations();

		for (int i = 0; i < gridDimension; i++)
			for (int j = 0; j < gridDimension; j++)
			{
				if (tiles[i][j] != null)
				{
					removeView(tiles[i][j]);
					tiles[i][j] = null;
				}
			}

		createTiles();
		for (TagView tagView : tagViews)
			tagView.setFind(false);

		for (TagView tagView : tagViews)
			removeView(tagView);

		highlightedTiles.clear();
		highlightBackground = getTileBackground(-1);

		addTagViews();
		startEntrance();
	}

	/**
	 * Permettant de représenter une lettre d'un mot
	 * @param currentTagId identifiant actuel
	 */
	public void pulseTag(int currentTagId)
	{
		tagViews.get(currentTagId).revealNextLetter();

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(ObjectAnimator.ofFloat(tagViews.get(currentTagId), "scaleX", ViewHelper.getScaleX(tagViews.get(currentTagId)), ViewHelper.getScaleX(tagViews.get(currentTagId))
				+ (ViewHelper.getScaleX(tagViews.get(currentTagId)) * 0.1f)), ObjectAnimator.ofFloat(tagViews.get(currentTagId), "scaleY", ViewHelper.getScaleY(tagViews.get(currentTagId)),
						ViewHelper.getScaleY(tagViews.get(currentTagId)) + (ViewHelper.getScaleY(tagViews.get(currentTagId)) * 0.1f)));
		animatorSet.setDuration(400);
		animatorSet.setInterpolator(new CycleInterpolator(3));
		animatorSet.start();
	}

	/**
	 * Annulation des animations
	 */
	private void cancelAnimations()
	{
		// Only these two sets are held. Other sets started by this view keep running.
		if (entryAnimator != null)
			entryAnimator.cancel();
		if (tagAnimator != null)
			tagAnimator.cancel();
	}

	/**
	 * Appelée quand une tuile est sélectionnée
	 * @param tile la tuile sélectionnée
	 */
	private void onTileTouched(TextView tile)
	{
	}

	/**
	 * Une animation si le mot sélectionné est faux
	 */
	private void animateWrongTiles()
	{
		List<Animator> animators = new ArrayList<Animator>();
		for (Point letterIndices : selectedPoints)
		{
			animators.add(ObjectAnimator.ofFloat(tiles[letterIndices.x][letterIndices.y], "rotation", 0f, 5f));
			tiles[letterIndices.x][letterIndices.y].setBackgroundResource(tileWrongBackground);
			tiles[letterIndices.x][letterIndices.y].setTextColor(getResources().getColor(R.color.text_wrong));
		}

		AnimatorSet set = new AnimatorSet();
		set.playTogether(animators);
		set.setDuration(350);
		set.setInterpolator(new CycleInterpolator(2));
		set.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation)
			{
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				clearSelection();
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{
			}
		});

		set.start();
	}

	/**
	 * Une animation si une lettre du mot trouvé sont correct
	 * @param positions les lettres segmentés d'un mot
	 * @param wordColor le code de la couleur utilisée dans la tuile
	 */
	private void animateFoundWord(final int[][] positions, final int wordColor)
	{
		List<Animator> animators = new ArrayList<Animator>();
		View[] wordTiles = new View[selectedPoints.size()];
		// Level words use their numbered colour; a challenge uses its selected-tile drawable.
		int tileBackground = useLevelWords ? getTileBackground(wordColor) : tileSelectedBackground;

		float letterSize;
		// The displayed letter size. Words of three letters or fewer use gridSize / 3.4. Longer
		// words fill gridSize at a pitch of 0.8 letters. For example, with a 700 px
		// grid and 5 letters: 700 / (1 + 4 * 0.8) = 700 / 4.2 ≈ 166.7 px.
		if (selectedPoints.size() < 4)
			letterSize = gridSize / 3.4f;
		else
			letterSize = gridSize / (1 + (selectedPoints.size() - 1) * 0.8f);

		// Added to gridTopMargin, this centres the enlarged letters vertically over the grid.
		float letterTop = ((gridSize - letterSize) / 2);
		// Left edge that centres the row of letters across the whole view width, using the same
		// 0.8 pitch as the fan-out.
		float rowLeft = (viewWidth - ((1 + (selectedPoints.size() - 1) * 0.8f)) * letterSize) / 2;
		int letterIndex = 0;
		for (Point letterIndices : selectedPoints)
		{
			tiles[letterIndices.x][letterIndices.y].setBackgroundResource(tileBackground);
			ViewHelper.setPivotX(tiles[letterIndices.x][letterIndices.y], 0);
			ViewHelper.setPivotY(tiles[letterIndices.x][letterIndices.y], 0);

			animators.add(ObjectAnimator.ofFloat(tiles[letterIndices.x][letterIndices.y], "translationX", ViewHelper.getTranslationX(tiles[letterIndices.x][letterIndices.y]), rowLeft + ((0.8f * letterSize) * letterIndex)));
			animators.add(ObjectAnimator.ofFloat(tiles[letterIndices.x][letterIndices.y], "translationY", ViewHelper.getTranslationY(tiles[letterIndices.x][letterIndices.y]), letterTop + gridTopMargin));
			// The scale is relative to the view width (tileWidth), not to tileSize.
			animators.add(ObjectAnimator.ofFloat(tiles[letterIndices.x][letterIndices.y], "scaleX", 1f, letterSize / tiles[letterIndices.x][letterIndices.y].getWidth()));
			animators.add(ObjectAnimator.ofFloat(tiles[letterIndices.x][letterIndices.y], "scaleY", 1f, letterSize / tiles[letterIndices.x][letterIndices.y].getWidth()));

			wordTiles[letterIndex] = tiles[letterIndices.x][letterIndices.y];
			letterIndex++;
		}

		// Walks the selection backwards, so the first letter is brought to the front last and
		// draws on top.
		for (int i = selectedPoints.size() - 1; i >= 0; i--)
		{
			tiles[selectedPoints.get(i).x][selectedPoints.get(i).y].setVisibility(View.INVISIBLE);
			tiles[selectedPoints.get(i).x][selectedPoints.get(i).y].bringToFront();
			tiles[selectedPoints.get(i).x][selectedPoints.get(i).y].setVisibility(View.VISIBLE);
		}

		// In level mode wordColor doubles as the word index, so it picks the foundWords slot and,
		// later, the tag.
		if (useLevelWords)
			foundWords.set(wordColor, wordTiles);
		AnimatorSet set = new AnimatorSet();
		set.playTogether(animators);
		set.setDuration(250);
		set.setInterpolator(new DecelerateInterpolator());
		set.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation)
			{
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				// In challenge mode with no target point, the letters return to their grid slots
				// and are reset. Otherwise they are squeezed together and sent to the tag or to
				// the touch point.
				if (!useLevelWords && touchPosition == null)
				{
					List<Animator> animators = new ArrayList<Animator>();
					for (Point letterIndices : selectedPoints)
					{
						tiles[letterIndices.x][letterIndices.y].setPivotX(tiles[letterIndices.x][letterIndices.y].getWidth() / 2f);
						tiles[letterIndices.x][letterIndices.y].setPivotY(tiles[letterIndices.x][letterIndices.y].getHeight() / 2f);

						animators.add(ObjectAnimator.ofFloat(tiles[letterIndices.x][letterIndices.y], "x", (float) tileXPositions[letterIndices.x][letterIndices.y]));
						animators.add(ObjectAnimator.ofFloat(tiles[letterIndices.x][letterIndices.y], "y", (float) tileYPositions[letterIndices.x][letterIndices.y]));
						animators.add(ObjectAnimator.ofFloat(tiles[letterIndices.x][letterIndices.y], "scaleX", 1f));
						animators.add(ObjectAnimator.ofFloat(tiles[letterIndices.x][letterIndices.y], "scaleY", 1f));
					}

					AnimatorSet set = new AnimatorSet();
					set.playTogether(animators);
					set.addListener(new AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation)
						{
						}

						@Override
						public void onAnimationEnd(Animator animation)
						{
							// Only reached outside level mode, where tile slots are never emptied,
							// so no null check is made.
							for (TextViewQuestrialRegular[] tileTextRow : tiles)
							{
								for (TextViewQuestrialRegular tile : tileTextRow)
								{
									tile.bringToFront();
								}
							}

							for (Point letterIndices : selectedPoints)
							{
								tiles[letterIndices.x][letterIndices.y].setBackgroundResource(tileNormalBackground);
								tiles[letterIndices.x][letterIndices.y].setTextColor(getResources().getColor(R.color.text_on_white));
							}
							selectedPoints.clear();
							currentWord.delete(0, currentWord.length());
						}

						@Override
						public void onAnimationCancel(Animator animation)
						{

						}

						@Override
						public void onAnimationRepeat(Animator animation)
						{

						}
					});

					set.start();
				} else
				{
					moveWordTiles(positions, wordColor, letterSize);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{

			}
		});

		set.start();
	}

	/**
	 * Resserrer les lettres du mot trouvé
	 */
	private void moveWordTiles(final int[][] positions, final int wordColor, float letterSize)
	{
		List<Animator> animators = new ArrayList<Animator>();
		// Pitch of 0.15 letters, so the letters overlap heavily. For 5 letters of 166.7 px the row
		// is (1 + 4 * 0.15) * 166.7 ≈ 266.7 px wide, centred in the view.
		float startX = (viewWidth - ((1 + (selectedPoints.size() - 1) * 0.15f)) * letterSize) / 2;
		int indexNumber = 0;
		for (Point letterIndices : selectedPoints)
		{
			ViewHelper.setPivotX(tiles[letterIndices.x][letterIndices.y], 0);
			ViewHelper.setPivotY(tiles[letterIndices.x][letterIndices.y], 0);
			animators.add(ObjectAnimator.ofFloat(tiles[letterIndices.x][letterIndices.y], "translationX", ViewHelper.getTranslationX(tiles[letterIndices.x][letterIndices.y]), startX + (0.15f * letterSize) * indexNumber));
			indexNumber++;
		}

		AnimatorSet set = new AnimatorSet();
		set.playTogether(animators);
		set.setStartDelay(350);
		set.setDuration(200);
		set.setInterpolator(new DecelerateInterpolator());
		set.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation)
			{

			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				collapseSelection(positions, wordColor);
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{

			}
		});

		set.start();
	}

	/**
	 * Cache la sélection
	 */
	private void collapseSelection(final int[][] positions, final int wordColor)
	{
		List<Animator> animators = new ArrayList<Animator>();
		boolean equals = false;

		if (useLevelWords)
		{
			tagViews.get(wordColor).setVisibility(View.INVISIBLE);
			tagViews.get(wordColor).bringToFront();
			tagViews.get(wordColor).setVisibility(View.VISIBLE);
			tagViews.get(wordColor).measure(0, 0);
			int tagWidth = tagViews.get(wordColor).getMeasuredWidth();
			// Tiles shrink to half the tag height: scale = shrunkHeight / tile height. They are then
			// centred horizontally and vertically within the tag's current bounds.
			float shrunkHeight = (tagViews.get(wordColor).getMeasuredHeight()) * 0.5f;

			for (Point tempPoint : selectedPoints)
			{
				ViewHelper.setPivotX(tiles[tempPoint.x][tempPoint.y], 0);
				ViewHelper.setPivotY(tiles[tempPoint.x][tempPoint.y], 0);

				animators.add(ObjectAnimator.ofFloat(tiles[tempPoint.x][tempPoint.y], "translationX", ViewHelper.getTranslationX(tiles[tempPoint.x][tempPoint.y]),
						ViewHelper.getTranslationX(tagViews.get(wordColor)) + (tagWidth - (tiles[tempPoint.x][tempPoint.y].getWidth() * (shrunkHeight / tiles[tempPoint.x][tempPoint.y].getHeight()))) / 2));
				animators.add(ObjectAnimator.ofFloat(tiles[tempPoint.x][tempPoint.y], "translationY", ViewHelper.getTranslationY(tiles[tempPoint.x][tempPoint.y]), ViewHelper.getTranslationY(tagViews.get(wordColor))
						+ (shrunkHeight * 2 - (tiles[tempPoint.x][tempPoint.y].getHeight() * (shrunkHeight / tiles[tempPoint.x][tempPoint.y].getHeight()))) / 2));
				animators.add(ObjectAnimator.ofFloat(tiles[tempPoint.x][tempPoint.y], "scaleX", ViewHelper.getScaleX(tiles[tempPoint.x][tempPoint.y]), shrunkHeight / tiles[tempPoint.x][tempPoint.y].getHeight()));
				animators.add(ObjectAnimator.ofFloat(tiles[tempPoint.x][tempPoint.y], "scaleY", ViewHelper.getScaleY(tiles[tempPoint.x][tempPoint.y]), shrunkHeight / tiles[tempPoint.x][tempPoint.y].getHeight()));
			}

			// True only when the tiles were selected in exactly the order given by positions.
			// Positions hold (column, row) pairs while the selection points hold (row, column), so
			// index 0 of a position is compared with y.
			equals = (positions != null && selectedPoints.size() == positions.length);
			int i = 0;
			for (Point tempPoint : selectedPoints)
			{
				// Slots are emptied before shiftTilesDown runs, so the shift sees the gaps. The
				// views stay in foundWords until markWordFound removes them.
				tiles[tempPoint.x][tempPoint.y] = null;
				if (equals && positions != null && selectedPoints.size() == positions.length && (positions[i][0] != tempPoint.y || positions[i][1] != tempPoint.x))
					equals = false;
				i++;
			}

			// The emptied slots are skipped by clearSelection, so this only empties the selection.
			// The level branch of the end listener must not rely on selectedPoints.
			clearSelection();
			shiftTilesDown();
		} else
		{
			for (Point letterIndices : selectedPoints)
			{
				ViewHelper.setPivotX(tiles[letterIndices.x][letterIndices.y], tiles[letterIndices.x][letterIndices.y].getWidth() / 2f);
				ViewHelper.setPivotY(tiles[letterIndices.x][letterIndices.y], tiles[letterIndices.x][letterIndices.y].getHeight() / 2f);

				animators.add(ObjectAnimator.ofFloat(tiles[letterIndices.x][letterIndices.y], "translationX", ViewHelper.getTranslationX(tiles[letterIndices.x][letterIndices.y]), touchPosition[0]
						- (tiles[letterIndices.x][letterIndices.y].getWidth() / 2f)));
				animators.add(ObjectAnimator.ofFloat(tiles[letterIndices.x][letterIndices.y], "translationY", ViewHelper.getTranslationY(tiles[letterIndices.x][letterIndices.y]), touchPosition[1]
						- (tiles[letterIndices.x][letterIndices.y].getHeight() / 2f)));
				animators.add(ObjectAnimator.ofFloat(tiles[letterIndices.x][letterIndices.y], "scaleX", 0f));
				animators.add(ObjectAnimator.ofFloat(tiles[letterIndices.x][letterIndices.y], "scaleY", 0f));
				animators.add(ObjectAnimator.ofFloat(tiles[letterIndices.x][letterIndices.y], "alpha", 0f));
			}
		}

		AnimatorSet set = new AnimatorSet();
		set.playTogether(animators);
		set.setDuration(200);
		set.setInterpolator(new DecelerateInterpolator());

		final boolean flag = equals;
		set.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation)
			{
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				if (useLevelWords)
					markWordFound(wordColor, flag);
				else
				{
					// The challenge callback runs before the tiles are restored to their slots
					// with a pop-in from 0.3 scale and a 45 degree tilt.
					if (onWordAnimationEnd != null)
						onWordAnimationEnd.invoke();

					for (TextViewQuestrialRegular[] tileTextRow : tiles)
					{
						for (TextViewQuestrialRegular tile : tileTextRow)
						{
							tile.bringToFront();
						}
					}
					for (Point letterIndices : selectedPoints)
					{
						tiles[letterIndices.x][letterIndices.y].setBackgroundResource(tileNormalBackground);
						tiles[letterIndices.x][letterIndices.y].setTextColor(getResources().getColor(R.color.text_on_white));
						tiles[letterIndices.x][letterIndices.y].setScaleX(0.3f);
						tiles[letterIndices.x][letterIndices.y].setScaleY(0.3f);
						tiles[letterIndices.x][letterIndices.y].setRotation(45);
						tiles[letterIndices.x][letterIndices.y].animate().rotation(0).scaleX(1f).scaleY(1f).alpha(1f);
						ViewHelper.setTranslationY(tiles[letterIndices.x][letterIndices.y], tileYPositions[letterIndices.x][letterIndices.y]);
						ViewHelper.setTranslationX(tiles[letterIndices.x][letterIndices.y], tileXPositions[letterIndices.x][letterIndices.y]);
						ViewHelper.setPivotX(tiles[letterIndices.x][letterIndices.y], tiles[letterIndices.x][letterIndices.y].getWidth() / 2f);
						ViewHelper.setPivotY(tiles[letterIndices.x][letterIndices.y], tiles[letterIndices.x][letterIndices.y].getHeight() / 2f);
					}
					selectedPoints.clear();
					currentWord.delete(0, currentWord.length());
				}
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{

			}
		});

		set.start();
	}

	/**
	 * Mettre en évidence le mot trouvé par le joueur
	 * @param tagId identifiant de l'étiquette contenant le mot
	 * @param equals vérification positionnement des lettres
	 */
	private void markWordFound(final int tagId, final boolean equals)
	{
		final String word = levelWords[tagId];

		tagViews.get(tagId).setFind(true);
		tagViews.get(tagId).measure(0, 0);

		List<Animator> animators = new ArrayList<Animator>(word.length());
		animators.add(ObjectAnimator.ofFloat(tagViews.get(tagId), "scaleX", ViewHelper.getScaleX(tagViews.get(tagId)), ViewHelper.getScaleX(tagViews.get(tagId))
				+ (ViewHelper.getScaleX(tagViews.get(tagId)) * 0.15f)));
		animators.add(ObjectAnimator.ofFloat(tagViews.get(tagId), "scaleY", ViewHelper.getScaleY(tagViews.get(tagId)), ViewHelper.getScaleY(tagViews.get(tagId))
				+ (ViewHelper.getScaleY(tagViews.get(tagId)) * 0.15f)));

		AnimatorSet set = new AnimatorSet();
		set.playTogether(animators);
		set.setInterpolator(new CycleInterpolator(1));
		set.setDuration(350);
		set.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation)
			{
				SoundManager.getInstance().playOk();
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				// Assumes the stored tile array has at least as many entries as the word has
				// letters.
				for (int letter = 0; letter < word.length(); letter++)
				{
					if (foundWords.get(tagId) != null)
						removeView(foundWords.get(tagId)[letter]);
				}
				Arrays.fill(foundWords.get(tagId), null);
				foundWords.set(tagId, null);
				dropTiles(equals);
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{
			}
		});

		set.start();
	}

	/**
	 * Lâcher ses tuiles composant un mot
	 * @param animate indique si les lettres correspondent aux positions attendues
	 */
	private void dropTiles(final boolean animate)
	{
		List<Animator> animators = new ArrayList<Animator>();
		// Any tile whose vertical offset differs from the Y of the slot it now occupies slides
		// there. Only Y is animated because shiftTilesDown never changes a tile's column.
		for (int i = 0; i < gridDimension; i++)
			for (int j = 0; j < gridDimension; j++)
				if (tiles[i][j] != null && ViewHelper.getTranslationY(tiles[i][j]) != tileYPositions[i][j])
				{
					ValueAnimator animator = ObjectAnimator.ofFloat(tiles[i][j], "translationY", ViewHelper.getTranslationY(tiles[i][j]), tileYPositions[i][j]);
					animators.add(animator);
				}
		AnimatorSet set = new AnimatorSet();
		set.playTogether(animators);
		set.setDuration(450);
		set.setInterpolator(new OvershootInterpolator(1));
		set.addListener(new AnimatorListener() {

			boolean levelComplete = false;

			@Override
			public void onAnimationStart(Animator animation)
			{
				// Counted when the drop starts, so levelComplete is already set when
				// onLevelProgress fires. The count is reset only by startEntrance.
				foundWordCount++;
				levelComplete = foundWordCount == levelWords.length;
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				if (gameViewCallback != null)
					gameViewCallback.onLevelProgress(levelComplete, animate);
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{

			}

		});
		set.start();
	}

	/**
	 * Faire descendre les tuiles dans les cases vides
	 */
	private void shiftTilesDown()
	{
		// Compacts each column downward in the array only: working bottom-up, every tile moves
		// down by the number of empty slots seen below it. For example, the column A, empty, B,
		// empty (top to bottom) becomes empty, empty, A, B. The views themselves are moved later
		// by dropTiles.
		for (int j = 0; j < gridDimension; j++)
		{
			int emptyCount = 0;
			for (int i = gridDimension - 1; i >= 0; i--)
				if (tiles[i][j] != null && emptyCount > 0)
				{
					tiles[i + emptyCount][j] = tiles[i][j];
					tiles[i][j] = null;
				} else if (tiles[i][j] == null)
				{
					emptyCount++;
				}
		}
	}

	/**
	 * Animer ses étiquettes par annimation de ses couleurs
	 * @param color le code de la couleur
	 */
	public void animateTagsColor(int color)
	{
		Property<TagView, Integer> mTagBackgroundColorProperty = new Property<TagView, Integer>(int.class, "backgroundNumberColor") {

			@Override
			public Integer get(TagView object)
			{
				return object.getBackgroundNumberColor();
			}

			@Override
			public void set(TagView object, Integer value)
			{
				object.setBackgroundNumberColor(value);
			}
		};

		List<Animator> animators = new ArrayList<Animator>();
		for (TagView tagView : tagViews)
		{
			ObjectAnimator animator = ObjectAnimator.ofInt(tagView, mTagBackgroundColorProperty, new int[] { color });
			animator.setEvaluator(new ArgbEvaluator());
			animator.setInterpolator(new DecelerateInterpolator(2));
			animator.setDuration(333);

			animators.add(animator);
		}

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(animators);
		animatorSet.start();
	}

	/**
	 * Rafraîchir la couleur des étiquettes
	 */
	public void refreshTags()
	{
		for (TagView tagView : tagViews)
			tagView.applyTagColor();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		// Zero sizes are ignored, and the layout is rebuilt only when the size really changes.
		// Each rebuild starts a new deferred entrance.
		if (w != 0 && h != 0 && (w != viewWidth || h != viewHeight))
		{
			viewWidth = w;
			viewHeight = h;
			layoutGame(false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Events are still consumed while locked, so nothing behind the view receives them.
		if (inputLocked)
			return true;
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			selectTileAt(Math.round(event.getX()), Math.round(event.getY()));
			break;

		case MotionEvent.ACTION_MOVE:
			selectTileAt(Math.round(event.getX()), Math.round(event.getY()));
			break;

		// The selection is reported but not cleared here. It is cleared by the wrong-word shake or
		// by the found-word animations.
		case MotionEvent.ACTION_UP:
			AppLog.d("Answer: " + currentWord.toString());
			if (gameViewCallback != null)
				gameViewCallback.onSelectionEnded(currentWord.toString());
			break;
		}

		return true;
	}

	/**
	 * Le setteur de la position cible des lettres d'un mot trouvé
	 * @param x l'abcisse de la position cible
	 * @param y l'ordonnée de la position cible
	 */
	public void setTouchPosition(float x, float y)
	{
		this.touchPosition = new float[] { x, y };
	}

	/**
	 * Cette fonction permet de selectionner la case à la postion x et y
	 * @param x axe des abcisses
	 * @param y axe des ordonnées
	 */
	private void selectTileAt(int x, int y)
	{
		for (int row = 0; row < gridDimension; row++)
			for (int column = 0; column < gridDimension; column++)
			{
				if (tiles[row][column] != null)
				{
					// The hit box is the middle 80% of a tileSize square at the tile's current
					// offset. For example, a tile at (50, 200) with tileSize 100 is hit within
					// (60, 210) to (140, 290). This keeps diagonal drags from catching neighbours.
					Rect tileRect = new Rect(Math.round(ViewHelper.getTranslationX(tiles[row][column]) + (tileSize * 0.1f)), Math.round(ViewHelper.getTranslationY(tiles[row][column])
							+ (tileSize * 0.1f)), Math.round(ViewHelper.getTranslationX(tiles[row][column]) + (tileSize * 0.9f)), Math.round(ViewHelper.getTranslationY(tiles[row][column]) + (tileSize * 0.9f)));

					if (tileRect.contains(x, y))
					{
						// Selection points are (row, column), unlike the (column, row) arrays used
						// by highlightWord and the found-word positions.
						Point indices = new Point(row, column);
						if (canSelect(indices))
						{
							tiles[row][column].setRequestLayoutEnabled(false);
							tiles[row][column].setBackgroundResource(tileSelectedBackground);
							tiles[row][column].setRequestLayoutEnabled(true);
							tiles[row][column].setTextColor(getResources().getColor(R.color.text_on_color));
							selectedPoints.add(indices);
							currentWord.append(tiles[row][column].getText());
							onTileTouched(tiles[row][column]);
							if (gameViewCallback != null)
								gameViewCallback.onSelectionChanged(currentWord.toString());
						}
					}
				}
			}
	}

	/**
	 * Cette fonction permet de déterminer si on peut sélectionner  une autre lettre
	 * @param tileIndices la lettre endetiété
	 * @return true si on peut sélectionné et sinon false
	 */
	private boolean canSelect(Point tileIndices)
	{
		// The first tile is always allowed. After that a tile may not repeat and must be one of
		// the 8 neighbours of the last selected tile.
		if (selectedPoints.size() == 0)
			return true;

		for (Point indices : selectedPoints)
		{
			if (indices.x == tileIndices.x && indices.y == tileIndices.y)
				return false;
		}

		for (int i = -1; i < 2; i++)
			for (int j = -1; j < 2; j++)
				if (tileIndices.x + i == selectedPoints.get(selectedPoints.size() - 1).x && tileIndices.y + j == selectedPoints.get(selectedPoints.size() - 1).y)
					return true;

		return false;
	}

	/**
	 * Efaccer la selection des tuiles
	 */
	private void clearSelection()
	{
		for (Point indices : selectedPoints)
		{
			if (tiles[indices.x][indices.y] != null)
				if (tiles[indices.x][indices.y].getCurrentTextColor() != getResources().getColor(R.color.text_on_white))
				{
					if (highlightedTiles.contains(tiles[indices.x][indices.y]))
					{
						tiles[indices.x][indices.y].setBackgroundResource(highlightBackground);
						tiles[indices.x][indices.y].setTextColor(Color.WHITE);
					} else
					{
						tiles[indices.x][indices.y].setBackgroundResource(tileNormalBackground);
						tiles[indices.x][indices.y].setTextColor(getResources().getColor(R.color.text_on_white));
					}
				}
		}
		selectedPoints.clear();
		currentWord.delete(0, currentWord.length());
	}

	/**
	 * Effacer la position cible
	 */
	public void clearTouchPosition()
	{
		// With no target point, challenge words return to the grid instead of flying to a point.
		touchPosition = null;
	}

	/**
	 * Le setteur de l'observateur de l'animation quand un mot est trouvé par le joueur
	 * @param listener le gestionnaire d'évènement
	 */
	public void setOnWordAnimationEndListener(Function0<Unit> listener)
	{
		this.onWordAnimationEnd = listener;
	}

	/**
	 * Callback for GameView events
	 */
	public interface GameViewCallback
	{
		/**
		 * Called with the whole current word each time a tile is added.
		 */
		public void onSelectionChanged(String text);

		public void onSelectionEnded(String text);

		public void onTagsRevealed();

		/**
		 * levelComplete is true once every level word has been found. animate is true when the
		 * letters were selected in the expected positions and order.
		 */
		public void onLevelProgress(boolean levelComplete, boolean animate);
	}
}
