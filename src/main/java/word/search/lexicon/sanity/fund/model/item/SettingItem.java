/*
 * Describes one settings entry: a type from the enum below, a title, an int drawable resource and
 * an optional string value. The type has no setter, so it is fixed once built, while the title,
 * drawable and value can be changed later.
 */
package word.search.lexicon.sanity.fund.model.item;

public class SettingItem {
    /* Énumération contenant les types des items de paramètres */
    public enum TypeSettingItem {
        TYPE_SOUND, TYPE_LOCALE, TYPE_TUTO, TYPE_SYNCHRO, TYPE_RATE_APP, TYPE_INVITE_APP, TYPE_CONTACT, TYPE_PRIVACY_POLICY, TYPE_ADVERTISING_POLICY
    }

    /* Définition des champs */
    private TypeSettingItem mType;
    private String mTitle;
    /**
     * Stores an int resource identifier rather than a drawable object, so the code displaying the
     * entry has to resolve it.
     */
    private int mDrawableResource;
    private String mValue;

    /* Constructeurs */
    public SettingItem(TypeSettingItem type, String title, int drawableResource) {
        mType = type;
        mTitle = title;
        mDrawableResource = drawableResource;
        // The three-argument form leaves the value null, so anything reading getValue() must
        // handle null.
        mValue = null;
    }

    public SettingItem(TypeSettingItem type, String title, int drawableResource, String value) {
        mType = type;
        mTitle = title;
        mDrawableResource = drawableResource;
        mValue = value;
    }

    /* Getters */
    public String getTitle() {
        return mTitle;
    }

    public int getDrawableResource() {
        return mDrawableResource;
    }

    public String getValue() {
        return mValue;
    }

    public TypeSettingItem getType() {
        return mType;
    }

    /* Setters */
    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setDrawableResource(int drawableResource) {
        this.mDrawableResource = drawableResource;
    }

    public void setValue(String value) {
        this.mValue = value;
    }
}
