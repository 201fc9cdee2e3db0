/*
 * Keeps one shared registry that maps font category names to font files in assets. It applies the
 * chosen typeface to a Paint, a TextView or every TextView in a view tree. Each lookup first
 * re-reads the device locale and marks its language as Latin-script or not. It then takes the
 * first registered entry in the category whose script is ANY, or LATIN when the language is Latin.
 * Loaded fonts are cached by file name and files whose load threw are remembered, so neither is
 * read from assets again.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class TypefaceHelper {
    
    public static enum Script {
        ANY, LATIN
    }
    
    private static TypefaceHelper instance;

    /**
     * Synchronized so that concurrent first calls create one instance. The other methods have no
     * locking.
     */
    public synchronized static TypefaceHelper getInstance() {
        if (instance == null) {
            instance = new TypefaceHelper();
        }
        return instance;
    }
    
    private Map<String, Typeface> loadedTypefaceFiles = new HashMap<String, Typeface>();
    private Set<String> failedTypefaceFiles = new HashSet<String>();
    private List<RegistryEntry> registry = new ArrayList<RegistryEntry>();
    
    private Script languageScript;
    private Locale currentLocale = null;
    
    private TypefaceHelper() {
        
    }
    
    /**
     * Entries keep their registration order, and for one category the earliest matching entry
     * wins.
     */
    public void register(String typefaceFileName, Script script, String category) {
        registry.add(new RegistryEntry(typefaceFileName, script, category));
    }

    /**
     * Leaves the paint unchanged when no entry matches or the font fails to load.
     */
    public void apply(Paint paint, Context context, String category) {
        Typeface typeface = getTypeface(context, category);
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
    }

    public void apply(TextView textView, String category) {
        Typeface typeface = getTypeface(textView.getContext(), category);
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
    }
    
    public void applyToTree(View view, String category) {
        Typeface typeface = getTypeface(view.getContext(), category);
        if (typeface != null) {
            applyToTree(view, typeface);
        }
    }

    
    /**
     * TextView subclasses get the typeface and groups are searched depth-first. Any other view is
     * left alone.
     */
    private void applyToTree(View view, Typeface typeface) {
        if (view instanceof TextView) {
            ((TextView)view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup)view;
            int n = viewGroup.getChildCount();
            for (int i=0; i<n; i++) {
                applyToTree(viewGroup.getChildAt(i), typeface);
            }
        }
    }

    
    private Typeface getTypeface(Context context, String category) {
        initLanguageProperties(context);
        
        String fileName = null;
        for (RegistryEntry r : registry) {
            if (!r.category.equals(category)) {
                continue;
            }
            // An ANY entry matches whatever the language and ends the search.
            if (r.script == Script.ANY) {
                fileName = r.typefaceFileName;
                break;
            } 

            // With a language outside the list, LATIN entries are passed over. Registering LATIN
            // a.ttf and then ANY b.ttf under one category gives a.ttf for en and b.ttf for ru.
            if (languageScript == null) {
                continue;
            }
            
            if (r.script == Script.LATIN && languageScript == Script.LATIN) {
                fileName = r.typefaceFileName;
                break;
            } 
        }
        if (fileName == null) {
            return null;
        }
        
        Typeface typeface = loadedTypefaceFiles.get(fileName);
        if (typeface != null) {
            return typeface;
        }
        
        if (failedTypefaceFiles.contains(fileName)) {
            return null;
        }

        try {
            // On a throw, typeface keeps the null from the cache miss above. null is returned and
            // the file name goes into failedTypefaceFiles.
            typeface = Typeface.createFromAsset(context.getAssets(), fileName);
            loadedTypefaceFiles.put(fileName, typeface);
        } catch (Throwable t) { 
            // will occur if there's no such file in assets
            failedTypefaceFiles.add(fileName);
        }
        
        return typeface;
    }
    
    private void initLanguageProperties(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        
        // The work is redone only when the locale differs from the last one seen.
        if (currentLocale != null && locale.equals(currentLocale)) {
            return;
        }
        currentLocale = locale;
        
        // Takes the first two characters of the locale's string form, such as en from en_US.
        String language2 = locale.toString().substring(0, 2);

        // ISO 639-1 codes of languages written in Latin script
        String LATIN_LANGUAGES = "/" +
                "af/"+   //: Afrikaans
                "an/"+   //: Aragonese
                "ca/"+   //: Catalan
                "hr/"+   //: Croatian
                "cs/"+   //: Czech
                "da/"+   //: Danish
                "de/"+   //: German
                "en/"+   //: English
                "es/"+   //: Spanish
                "et/"+   //: Estonian
                "fi/"+   //: Finnish
                "fr/"+   //: French
                "hu/"+   //: Hungarian
                "io/"+   //: Ido
                "it/"+   //: Italian
                "ga/"+   //: Irish
                "lv/"+   //: Latvian
                "no/"+   //: Norwegian
                "pl/"+   //: Polish
                "ro/"+   //: Romanian
                "sw/"+   //: Swahili
                "tr/"+   //: Turkish
                ""; 
        
        
        
        // The list starts with a slash and holds two-letter codes between slashes, so a listed
        // code is found at an index of at least 1.
        if (LATIN_LANGUAGES.indexOf(language2.toLowerCase()) > 0) {
            languageScript = Script.LATIN;
        } else {
            languageScript = null;
        }
    }
    
    private class RegistryEntry {
        private String typefaceFileName;
        private Script script;
        private String category;
        
        RegistryEntry(String typefaceFileName, Script script, String category) {
            this.typefaceFileName = typefaceFileName;
            this.script = script;
            this.category = category;
        }
    }
}
