-- update.sql der Ersatz-Updates (der Ersatzserver legt diese Datei in jede Update-Zip): eine harmlose Anweisung,
-- damit der Datenbankschritt des Update-Tools (elrovan.jar -sql update.sql) etwas auszuführen hat.
CHECKPOINT;
