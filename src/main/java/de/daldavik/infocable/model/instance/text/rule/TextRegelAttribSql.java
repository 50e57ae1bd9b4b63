/*
 * Represents a text-rule attribute defined by an SQL record instead of the fixed enum. It is
 * identified by atdId and carries a name, a short name, a query string and regObj. It always
 * reports the SQLAttribute category, uses atdName as its label and gives one shared name() for all
 * instances. Its database constant is derived from the short name, which is how SQL-defined sensor
 * values reach ATT_SENSOR through TextRegelAttribConstants.getTextRegelAttrib. Equality and
 * hashing depend only on atdId.
 */
package de.daldavik.infocable.model.instance.text.rule;

import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.ui.util.icon.LabelIcon;

import java.util.Objects;

import javax.swing.Icon;

public class TextRegelAttribSql implements TextRegelAttrib, SensorTextRegelAttribSql
{
        /**
         * The defaults keep the getters non-null until a setter receives null. The constructor
         * sets only the id and the name, so the short name and the query stay empty until they are
         * set.
         */
        private long atdId = 0;
        private String atdName = "";
        private String atdKurz = "";
        private long regObj = 0;
        private String atdQuery = "";
        private final Icon icon = LabelIcon.SQLAttribut.getIcon( ImgSize.SMALL);

        public TextRegelAttribSql( long atdId, String atdName)
        {
                this.setAtdId( atdId);
                this.setAtdName( atdName);
        }

        @Override
        public TextRegelAttribType getTextRegelAttribType()
        {
                return TextRegelAttribType.SQLAttribute;
        }

        @Override
        public int getDatabaseConstant()
        {
                // SQL attributes whose short name starts with "SEN" are sensor values
                if( Objects.nonNull( this.getAtdKurz()) && this.getAtdKurz().startsWith( "SEN"))
                {
                        // Example: a short name of "SENTEMP" yields PDU_DB_CONSTANT, which
                        // getTextRegelAttrib resolves to ATT_SENSOR. The null check is needed
                        // because setAtdKurz accepts null.
                        return PDU_DB_CONSTANT;
                }

                // Any other short name, or a null one, gives 0, which getTextRegelAttrib resolves
                // to ATT_UNDEFINED.
                return 0;
        }

        @Override
        public String getTextRegelAttribLabel()
        {
                return getAtdName();
        }

        public String getAtdKurz()
        {
                return atdKurz;
        }

        public void setAtdKurz( String atdKurz)
        {
                this.atdKurz = atdKurz;
        }

        public long getAtdId()
        {
                return atdId;
        }

        public void setAtdId( long atdId)
        {
                this.atdId = atdId;
        }

        public void setAtdName( String atdName)
        {
                this.atdName = atdName;
        }

        public String getAtdName()
        {
                return atdName;
        }

        @Override
        public int hashCode()
        {
                final int prime = 11;
                int result = 1;
                // The XOR folds bits from position 31 upward into the low word before the int
                // cast. Example: atdId 5 gives 5 ^ 0 = 5, so the hash is 11 * 1 + 5 = 16. Only
                // atdId is used, which keeps the hash consistent with equals.
                result = prime * result + (int)(this.atdId ^ (this.atdId >>> 31));
                return result;
        }

        @Override
        public boolean equals( final Object obj)
        {
                // Identity is tested first. Otherwise any TextRegelAttribSql, subclasses included,
                // with the same atdId counts as equal, so changing the name or short name never
                // affects equality. A null argument fails instanceof and gives false.
                boolean bRet = super.equals( obj);
                if( !bRet && obj instanceof TextRegelAttribSql)
                {
                        bRet = ( this.atdId == ( (TextRegelAttribSql)obj).atdId);
                }

                return bRet;
        }

        @Override
        public String toString()
        {
                // A null name or short name drops that segment, but the empty defaults still
                // print, e.g. "TextRegelAttribSql [id=7, name=, shortname=]".
                return getClass().getSimpleName() + " [" +
                                "id=" + this.atdId + ", " +
                                ( this.atdName != null ? "name=" + this.atdName + ", " : "") +
                                ( this.atdKurz != null ? "shortname=" + this.atdKurz : "") +
                                "]";
        }

        public long getRegObj()
        {
                return regObj;
        }

        public void setRegObj( long regObj)
        {
                this.regObj = regObj;
        }

        public String getAtdQuery()
        {
                return atdQuery;
        }

        public void setAtdQuery( String atdQuery)
        {
                this.atdQuery = atdQuery;
        }

        @Override
        public Icon getTextRegelAttribIcon()
        {
                return icon;
        }

        @Override
        public String name()
        {
                // Every instance returns "SQLAttribute", so name() cannot tell two SQL attributes
                // apart; atdId does that.
                return TextRegelAttribType.SQLAttribute.name();
        }
}
