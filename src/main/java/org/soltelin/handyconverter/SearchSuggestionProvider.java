/*
 * Recent-search suggestion provider that stores submitted queries under AUTHORITY with
 * DATABASE_MODE_QUERIES, offering past query text as suggestions.
 */
package org.soltelin.handyconverter;

import android.content.SearchRecentSuggestionsProvider;

public class SearchSuggestionProvider extends SearchRecentSuggestionsProvider {
    final static String AUTHORITY = "org.soltelin.handyconverter.SuggestionProvider";
    final static int MODE = DATABASE_MODE_QUERIES;
    
    public SearchSuggestionProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
