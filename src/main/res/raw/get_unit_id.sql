SELECT IDUnit FROM Units WHERE UnitName = ?
