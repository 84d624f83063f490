package zenratia.es;

import com.simsilica.es.ComponentFilter;
import com.simsilica.es.EntityComponent;
import com.simsilica.es.Filters;

/**
 *  Marks an entity as an agent of the named type, at a level.
 *
 */
public class AgentType implements EntityComponent {

    /**
     * The level field is matched by its name in levelFilter, so renaming it breaks the filter.
     */
    private String typeName;
    private int level;

    public AgentType( String typeName, int level ) {
        this.typeName = typeName;
        this.level = level;
    }

    /**
     * Keeps only the AgentType components of the given level.
     */
    public static ComponentFilter<AgentType> levelFilter( int level ) {
        // Keeps only components whose level equals the argument, e.g. levelFilter(0) drops level 1
        // agents.
        return Filters.fieldEquals(AgentType.class, "level", level);
    }

    public String getTypeName() {
        return typeName;
    }

    @Override
    public String toString() {
        return "AgentType[" + typeName + ", level=" + level + "]";
    }
}
