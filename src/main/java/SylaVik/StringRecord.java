package SylaVik;

/**
 * All fields are "" after construction or reset. The setters store null as given.
 */
public class StringRecord
{
        private String name = "";
        private String value = "";
        private String type = "";
        private String label = "";
        private String format = "";
        private String description = "";

        public StringRecord()
        {
            reset();
        }

        /**
         * Returns every field to "", the same as a new record.
         */
        public void reset()
        {
            name = "";
            type = "";
            value = "";
            label = "";
            format = "";
            description = "";
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public void setValue(String value)
        {
            this.value = value;
        }

        public void setType(String type)
        {
            this.type = type;
        }

        public void setLabel(String label)
        {
            this.label = label;
        }

        public void setFormat(String format)
        {
            this.format = format;
        }

        public void setDescription(String description)
        {
            this.description = description;
        }

        public String getName()
        {
            return this.name;
        }

        public String getValue()
        {
            return this.value;
        }

        public String getType()
        {
            return this.type;
        }

        public String getLabel()
        {
            return this.label;
        }

        public String getFormat()
        {
            return this.format;
        }

        public String getDescription()
        {
            return this.description;
        }

        @Override
        public Object clone() throws CloneNotSupportedException
        {
            return super.clone();
        }

        /**
         * Creates a new StringRecord as an exact copy of the specified object. If the
         * object value is null, it returns null. If the specified object is not a
         * StringRecord, it returns a blank StringRecord.
         * @param obj Object to make a copy of.
         * @return Copy of the specified StringRecord.
         */
        public static StringRecord copyOf(Object obj)
        {
            // A null argument gives null, and a non-StringRecord gives a blank record rather than
            // an exception.
            if (obj == null)
                return null;

            StringRecord copy = new StringRecord();
            if (obj instanceof StringRecord)
            {
                StringRecord source = (StringRecord)obj;
                // Every field must be copied here. A new field also needs a line in reset and in
                // areEqual.
                copy.name = source.name;
                copy.value = source.value;
                copy.type = source.type;
                copy.label = source.label;
                copy.format = source.format;
                copy.description = source.description;
            }
            return copy;
        }

        /**
         * This method will compare all values from both StringRecords and return
         * true if they are the same values. If one of the specified object
         * is null, it will create a new StringRecord and compare the values as blank
         * strings.
         * @param obj1 Object 1.
         * @param obj2 Object 2.
         * @return true if the objects have equivalent settings.
         */
        public static boolean areEqual(Object obj1, Object obj2)
        {
            // A null value is assumed to be a blank StringRecord.
            StringRecord a1 = (obj1 == null) ? new StringRecord() : (StringRecord)obj1;
            // Two nulls are equal, and null equals a blank record. A non-null object that is not a
            // StringRecord throws ClassCastException.
            StringRecord a2 = (obj2 == null) ? new StringRecord() : (StringRecord)obj2;

            // The comparison is exact and case-sensitive. A null field in a1 throws
            // NullPointerException, while a null field in a2 only gives false.
            return
                    a1.name.equals(a2.name) &&
                    a1.value.equals(a2.value) &&
                    a1.type.equals(a2.type) &&
                    a1.label.equals(a2.label) &&
                    a1.format.equals(a2.format) &&
                    a1.description.equals(a2.description);
        }
}
