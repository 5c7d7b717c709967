package word.search.lexicon.sanity.fund.dictionnarydata

import java.util.Locale

class WordFinder {
    companion object {
        /**
         * Parcours en profondeur (DFS) pour trouver les mots valides dans la grille.
         *
         * @param grid La grille 2D de lettres.
         * @param visited Matrice indiquant les cases déjà visitées.
         * @param i Ligne actuelle dans la grille.
         * @param j Colonne actuelle dans la grille.
         * @param dictionary Le dictionnaire (Trie).
         * @param prefix Le préfixe actuellement formé.
         * @param match Objet pour stocker les résultats de la recherche.
         * @param wantedCount Nombre de mots recherchés.
         * @param wordsFound Ensemble contenant les mots trouvés.
         */
        private fun depthFirstSearch(
            grid: Array<CharArray>,
            visited: Array<BooleanArray>,
            i: Int,
            j: Int,
            dictionary: TrieNode,
            prefix: String,
            match: TrieNode.WordMatch,
            wantedCount: Int,
            wordsFound: MutableSet<String>
        ) {
            // A cell is used at most once per path; it is unmarked on return so other paths may
            // reuse it.
            visited[i][j] = true
            val newPrefix = "$prefix${grid[i][j]}"

            // Vérifie si le mot correspond au dictionnaire
            dictionary.lookup(newPrefix, match)

            // Ajoute le mot à la liste s'il est valide
            if (match.wordFound && !wordsFound.contains(newPrefix)) {
                // Found words are stored upper-cased.
                wordsFound.add(newPrefix.uppercase(Locale.getDefault()))
            }

            // Continue la recherche dans les directions possibles
            if (match.prefixFound && wordsFound.size < wantedCount) {
                val rows = grid.size
                val cols = grid[0].size

                // Scans the 3x3 block around the cell, diagonals included; the cell itself is
                // skipped as visited. A centre cell has 8 neighbours, a corner 3.
                for (x in i - 1..i + 1) {
                    for (y in j - 1..j + 1) {
                        // Column bounds come from grid[0], so all rows are assumed to have the
                        // same length.
                        if (x in 0 until rows && y in 0 until cols && !visited[x][y]) {
                            depthFirstSearch(grid, visited, x, y, dictionary, newPrefix, match, wantedCount, wordsFound)
                            if (wordsFound.size >= wantedCount) break
                        }
                    }
                    if (wordsFound.size >= wantedCount) break
                }
            }

            // Marque la case comme non visitée à la fin de l'analyse
            visited[i][j] = false
        }

        /**
         * Fonction pour trouver un nombre spécifique de mots valides dans une grille de lettres.
         *
         * @param grid La grille de lettres.
         * @param dictionary Le dictionnaire sous forme de Trie.
         * @param count Le nombre de mots recherchés.
         * @return Un ensemble contenant `count` mots trouvés,
         *         ou null si la grille n'en contient pas assez.
         * @throws IllegalArgumentException Si la grille est vide.
         */
        fun findWords(grid: Array<CharArray>, dictionary: TrieNode, count: Int): Set<String>? {
            // Rejected here because grid[0] is read below.
            if (grid.isEmpty()) throw IllegalArgumentException("La grille de lettres est vide.")

            val wordsFound = mutableSetOf<String>()
            // One matrix serves every start cell, since each search leaves it all false.
            val visited = Array(grid.size) { BooleanArray(grid[0].size) }
            // Reused across calls; lookup overwrites it, so its flags are read right after each
            // lookup, before recursing.
            val match = TrieNode.WordMatch()

            // Parcours de la grille
            for (i in grid.indices) {
                for (j in grid[0].indices) {
                    depthFirstSearch(grid, visited, i, j, dictionary, "", match, count, wordsFound)
                    if (wordsFound.size >= count) return wordsFound
                }
            }

            // Pas assez de mots trouvés
            return null
        }
    }
}
